/*
 * Boots the shared test game and places a fresh player, then checks the stextras races against the
 * expected evolution lines, awakenings and weighted requirement maps, and ends with one real
 * evolution. The helpers line, awakening and requirements all look races up through race(id) and
 * ask a new default instance about the same player. The Ninetail entry of MysticFoxConfig is live
 * shared state: the test zeroes its values and then sets them back before going on. The player's
 * race and base magicule are left changed, and the player is removed at the end.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.race.template.TensuraRace;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.config.race.MysticFoxConfig;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;
import org.junit.jupiter.api.Test;

/** The rules the races rest on: each line's evolutions, awakenings and weighted requirements, and evolving under them. */
class EvolutionTest {
    /**
     * Every id in these tests is resolved here, so all races come from the stextras namespace.
     */
    private static ManasRace race(String id) {
        return RaceAPI.getRaceRegistry().get(ResourceLocation.fromNamespaceAndPath("stextras", id));
    }

    @Test
    void evolutionLinesAndRequirementsReadAsTheClassesSay() throws Exception {
        GameStart game = TestGame.boot();
        // A separate player with a random UUID keeps this test's race and magicule changes off the
        // game's dev player; placing it on the server gives the race queries a joined player to
        // work with.
        ServerPlayer player = new ServerPlayer(game.server, game.server.overworld(), new GameProfile(UUID.randomUUID(), "Climber"));
        game.server.getPlayerList().placeNewPlayer(player);
        // Each list is built by line(), which follows the first next evolution until none is left,
        // so kobold has exactly four steps after it.
        assertEquals(List.of("kobold", "kobold_trader", "kobold_warrior", "kobold_chieftain", "divine_kobold"), line("kobold", player));
        assertEquals(List.of("mystic_fox", "soul_beast", "ninetail", "divine_fox"), line("mystic_fox", player));
        assertEquals(List.of("wispfolk", "gale_wisp", "zephyr_wisp", "divine_wisp"), line("wispfolk", player));
        // An awakening can skip steps: kobold awakens straight to kobold_chieftain, two places
        // further down its line, while kobold_trader has no awakening at all.
        assertEquals(race("kobold_chieftain"), awakening("kobold", player));
        assertNull(awakening("kobold_trader", player));
        assertEquals(race("zephyr_wisp"), awakening("gale_wisp", player));
        assertEquals(race("divine_wisp"), awakening("zephyr_wisp", player));
        // The last race of each line has neither an awakening nor a default evolution; the id is
        // passed as the failure message so a failing line is named.
        for (String last : List.of("divine_kobold", "divine_fox", "divine_wisp")) {
            assertNull(awakening(last, player), last);
            assertNull(race(last).getDefaultEvolution(race(last).createDefaultInstance(), player), last);
        }

        // Requirement maps pair each requirement with its weight; here the weights of a race sum
        // to 100, as with ninetail's 50 for 100000 EP plus 50 for one boss.
        assertEquals(Map.of(), requirements("kobold", player));
        assertEquals(Map.of(new EvolutionRequirement.EPRequirement(10000), 100f), requirements("kobold_trader", player));
        assertEquals(Map.of(new EvolutionRequirement.EPRequirement(100000), 50f, new EvolutionRequirement.BossRequirement(1), 50f),
                requirements("ninetail", player));
        assertEquals(Map.of(new EvolutionRequirement.EPRequirement(400000), 50f, new EvolutionRequirement.BossRequirement(2), 50f),
                requirements("divine_fox", player));
        assertEquals(Map.of(new EvolutionRequirement.EPRequirement(100000), 50f,
                new EvolutionRequirement.AbilityRequirement(IntrinsicSkills.WIND_TRANSFORM.get(), true), 50f), requirements("zephyr_wisp", player));
        // Ninetail's requirements are read from this config entry on every call: with EP at 0 the
        // EP requirement vanishes and the boss requirement carries all 100, and with bosses at 0
        // as well the map is empty.
        MysticFoxConfig.BossEntry ninetail = ConfigRegistry.getConfig(MysticFoxConfig.class).Ninetail;
        double ep = ninetail.epRequirement;
        ninetail.epRequirement = 0;
        assertEquals(Map.of(new EvolutionRequirement.BossRequirement(1), 100f), requirements("ninetail", player));
        ninetail.bossRequirement = 0;
        assertEquals(Map.of(), requirements("ninetail", player));
        // The saved EP value is put back and the boss count is reset to 1, the value seen by the
        // assertion above, because the config object is shared with later tests.
        ninetail.epRequirement = ep;
        ninetail.bossRequirement = 1;

        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.KOBOLD.get(), false);
        // The player starts as kobold with too little magicule for kobold_trader's 10000 EP
        // requirement, so this evolution is refused.
        assertFalse(RaceHelper.evolveRace(player, race("kobold_trader"), true, false), "too little EP");
        TensuraStorages.getExistenceFrom(player).setBaseMagicule(10000);
        // The attributes are refreshed after the magicule change, before evolving is tried again.
        TensuraRace.refreshAttributes(player);
        // Even with enough EP, kobold_warrior is refused because it is two steps ahead rather than
        // a direct next evolution.
        assertFalse(RaceHelper.evolveRace(player, race("kobold_warrior"), true, false), "not a next evolution");
        assertTrue(RaceHelper.evolveRace(player, race("kobold_trader"), true, false));
        // Becoming kobold_trader grants the Keen Nose extra skill.
        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(STExtrasExtraSkills.KEEN_NOSE.get()).isPresent());
        game.server.getPlayerList().remove(player);
    }

    /**
     * Walks forward from first, always taking element 0 of the next evolutions, and asserts that
     * each step's previous evolutions are exactly the race before it. The loop stops only when a
     * race has no next evolution.
     */
    private static List<String> line(String first, ServerPlayer player) {
        List<String> ids = new ArrayList<>(List.of(first));
        for (ManasRace r = race(first); !r.getNextEvolutions(r.createDefaultInstance(), player).isEmpty(); ) {
            ManasRace next = r.getNextEvolutions(r.createDefaultInstance(), player).get(0);
            assertEquals(List.of(r), next.getPreviousEvolutions(next.createDefaultInstance(), player));
            ids.add(next.getRegistryName().getPath());
            r = next;
        }
        return ids;
    }

    /**
     * The cast fails with ClassCastException for a race that is not a TensuraRace.
     */
    private static ManasRace awakening(String id, ServerPlayer player) {
        return ((TensuraRace) race(id)).getAwakeningEvolution(race(id).createDefaultInstance(), player);
    }

    /**
     * Uses the same cast as awakening(); the map comes from a default instance of the race,
     * evaluated for the given player.
     */
    private static Map<EvolutionRequirement, Float> requirements(String id, ServerPlayer player) {
        return ((TensuraRace) race(id)).getEvolutionRequirements(race(id).createDefaultInstance(), player);
    }
}
