package org.dorlanor.stextras.integration.FTB.Quests.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.AbstractBooleanTask;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Base helper for boolean-complete FTB Quests tasks that can either track a
 * single member or treat the whole team as one progress source.
 *
 * <p>This class standardizes five concerns across all STExtras FTB tasks:</p>
 * <ul>
 *     <li>online-member aggregation</li>
 *     <li>shared serialization for the {@code team_aware} flag</li>
 *     <li>shared network (de)serialization for the {@code team_aware} flag</li>
 *     <li>null-safe resource-location parsing helpers</li>
 *     <li>shared config-screen wiring for the {@code team_aware} flag</li>
 * </ul>
 *
 * <p>Subclasses should call {@link #matchesAnyMember(TeamData, ServerPlayer, Predicate)}
 * from {@code canSubmit(...)} and let this class handle the actual eligibility rule.</p>
 */
public abstract class AbstractSTExtrasTask extends AbstractBooleanTask {
    private static final String TEAM_AWARE_KEY = "team_aware";

    /**
     * Defaults to true, so a new task counts online teammates unless it is switched off in config.
     */
    protected boolean teamAware = true;

    protected AbstractSTExtrasTask(long id, Quest quest) {
        super(id, quest);
    }

    /**
     * Returns true if the triggering player, or any currently-online teammate when
     * {@link #teamAware} is enabled, satisfies the supplied predicate.
     */
    protected boolean matchesAnyMember(TeamData teamData, ServerPlayer player, Predicate<ServerPlayer> predicate) {
        // With team awareness off, or no team data at all, only the triggering player counts. A
        // null player then yields false.
        if (!teamAware || teamData == null) {
            return player != null && predicate.test(player);
        }

        // Online members are collected so the triggering player is not tested twice when they are
        // also online in the team.
        Set<UUID> seen = new HashSet<>();
        for (ServerPlayer member : teamData.getOnlineMembers()) {
            if (member == null) {
                continue;
            }

            seen.add(member.getUUID());
            if (predicate.test(member)) {
                return true;
            }
        }

        // Reached only when no online member matched. The triggering player is still checked if
        // they are not among the online members, so a missing team roster never blocks them.
        return player != null && !seen.contains(player.getUUID()) && predicate.test(player);
    }

    /** Parses a trimmed resource-location string, returning {@code null} for blank input. */
    protected static ResourceLocation parseOptionalId(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return ResourceLocation.tryParse(raw.trim());
    }

    /** Matches either the configured id or any id when the config value is blank. */
    protected static boolean matchesConfiguredId(String configuredId, ResourceLocation actualId) {
        if (actualId == null) {
            return false;
        }
        if (configuredId == null || configuredId.isBlank()) {
            return true;
        }

        ResourceLocation parsed = parseOptionalId(configuredId);
        // An unparsable configured id never matches, rather than falling back to a wildcard.
        return parsed != null && actualId.equals(parsed);
    }

    /** Returns true when a configured id exists in the supplied set, or when no specific id is configured and the set is non-empty. */
    protected static boolean containsConfiguredId(Iterable<ResourceLocation> ids, String configuredId) {
        boolean allowAny = configuredId == null || configuredId.isBlank();
        // A non-blank id that fails to parse leaves parsed null and allowAny false, so the method
        // returns false for every set.
        ResourceLocation parsed = parseOptionalId(configuredId);

        boolean any = false;
        for (ResourceLocation id : ids) {
            any = true;
            if (parsed != null && parsed.equals(id)) {
                return true;
            }
        }

        // A blank config acts as a wildcard, but only when the set holds at least one id. An empty
        // set gives false even for the wildcard.
        return allowAny && any;
    }

    /** Normalizes a config/network string by trimming accidental whitespace. */
    protected static String cleanConfiguredId(String raw) {
        // Null becomes the empty string, so subclasses can always call isBlank on their stored
        // ids.
        return raw == null ? "" : raw.trim();
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putBoolean(TEAM_AWARE_KEY, teamAware);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        // Tags saved without the key keep the default of true, so older data stays team-aware.
        if (tag.contains(TEAM_AWARE_KEY)) {
            teamAware = tag.getBoolean(TEAM_AWARE_KEY);
        }
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeBoolean(teamAware);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        // Must mirror writeNetData exactly: this read comes after the superclass fields and before
        // any subclass fields.
        teamAware = buffer.readBoolean();
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        // The final argument is the default shown in the config screen, matching the field's
        // initial value of true.
        config.addBool(TEAM_AWARE_KEY, teamAware, value -> teamAware = value, true)
                .setNameKey("ftbquests.task.stextras.config.team_aware");
    }
}
