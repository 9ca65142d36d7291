/*
 * Stand-in for Minecraft's ServerStatsCounter (host, not the real game): a player's stat values, saved as
 * JSON ({"stats":{"minecraft:killed":{"minecraft:zombie":3}}}) in <world>/stats/<uuid>.json.
 */
package net.minecraft.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerStatsCounter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Map<Stat<?>, Integer> values = new LinkedHashMap<>();
    private final Path file;

    public ServerStatsCounter(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                JsonObject stats = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("stats");
                for (Map.Entry<String, JsonElement> typeEntry : stats.entrySet()) {
                    StatType<?> type = Stats.TYPES.get(ResourceLocation.tryParse(typeEntry.getKey()));
                    if (type != null) {
                        load(type, typeEntry.getValue().getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(ServerStatsCounter.class).error("Couldn't read statistics file {}", file, e);
            }
        }
    }

    private <T> void load(StatType<T> type, JsonObject entries) {
        for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(e.getKey());
            T value = id == null || !type.getRegistry().containsKey(id) ? null : type.getRegistry().get(id);
            if (value != null) {
                values.put(type.get(value), e.getValue().getAsInt());
            }
        }
    }

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        values.put(stat, value);
    }

    public void increment(Player player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }

    /**
     * Unlike Minecraft, whose stats file also carries a DataVersion and is passed through the data
     * fixer on load, this writes and reads only the "stats" object.
     */
    public void save() {
        JsonObject stats = new JsonObject();
        values.forEach((stat, value) -> {
            String typeId = stat.getType().getId().toString();
            if (!stats.has(typeId)) {
                stats.add(typeId, new JsonObject());
            }
            stats.getAsJsonObject(typeId).addProperty(key(stat), value);
        });
        JsonObject root = new JsonObject();
        root.add("stats", stats);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(ServerStatsCounter.class).error("Couldn't save stats to {}", file, e);
        }
    }

    private static <T> String key(Stat<T> stat) {
        return String.valueOf(stat.getType().getRegistry().getKey(stat.getValue()));
    }
}
