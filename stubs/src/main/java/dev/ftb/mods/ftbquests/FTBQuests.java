/* Small replacement for FTB Quests' mod start (library): once the host loads ftbquests, each server start creates the
   server quest file, loaded from config/ftbquests/quests.json when present (the quest file's tag written as JSON, in
   place of FTB Quests' SNBT folder; see ServerQuestFile for its shape), the server stop drops it, and a player who
   joins gets the login check. */
package dev.ftb.mods.ftbquests;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class FTBQuests {
    public static final Path QUEST_FILE = Path.of("config", "ftbquests", "quests.json");

    public static void init() {
        LifecycleEvent.SERVER_STARTING.register(server -> {
            ServerQuestFile file = new ServerQuestFile(server);
            if (Files.isRegularFile(QUEST_FILE)) {
                try (Reader reader = Files.newBufferedReader(QUEST_FILE)) {
                    file.load((CompoundTag) toTag(JsonParser.parseReader(reader)), server.registryAccess());
                } catch (Exception e) {
                    LogUtils.getLogger().error("Couldn't load the quest file {}", QUEST_FILE, e);
                }
            }
        });
        LifecycleEvent.SERVER_STOPPED.register(server -> ServerQuestFile.INSTANCE = null);
        PlayerEvent.PLAYER_JOIN.register(player -> {
            if (ServerQuestFile.INSTANCE != null) {
                ServerQuestFile.INSTANCE.checkOnLogin(player);
            }
        });
    }

    /** Objects become compounds, arrays lists, booleans bytes, whole numbers ints (longs when too big). */
    public static Tag toTag(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                tag.put(entry.getKey(), toTag(entry.getValue()));
            }
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(element -> list.add(toTag(element)));
            return list;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return ByteTag.valueOf(value.getAsBoolean());
        }
        if (value.isNumber()) {
            double number = value.getAsDouble();
            // A whole JSON number becomes an int: 2.0 gives IntTag 2, 3000000000 a LongTag, 2.5 a
            // DoubleTag, so a double written as 2.0 comes back as an int.
            if (number != Math.rint(number) || Double.isInfinite(number)) {
                return DoubleTag.valueOf(number);
            }
            long whole = value.getAsLong();
            return whole == (int) whole ? IntTag.valueOf((int) whole) : LongTag.valueOf(whole);
        }
        return StringTag.valueOf(value.getAsString());
    }
}
