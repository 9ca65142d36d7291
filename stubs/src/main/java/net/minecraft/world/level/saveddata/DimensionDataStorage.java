/*
 * Stand-in for Minecraft's DimensionDataStorage (host, not the real game; the real one lives in world.level.storage):
 * loads SavedData from <dir>/<name>.dat on first use ({"data": ..., "DataVersion": ...} compressed NBT) and writes
 * the dirty ones back on save.
 */
package net.minecraft.world.level.saveddata;

import com.mojang.logging.LogUtils;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.slf4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Loads saved data on first request and writes the dirty ones back on save; unlike the game, it
 * ignores the factory's DataFixTypes.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final Supplier<HolderLookup.Provider> registries;

    public DimensionDataStorage(Path dataFolder, Supplier<HolderLookup.Provider> registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            cached = read(factory, name);
            cache.put(name, cached);
        }
        return (T) cached;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // The stored tag goes to the deserializer as it is, whereas the game first updates it
            // with the data fixer from the file's DataVersion.
            return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries.get());
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    public Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (data != null && data.isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries.get()));
                // A fixed number is written here; the game writes its running data version.
                root.putInt("DataVersion", 3955);
                try {
                    Files.createDirectories(dataFolder);
                    NbtIo.writeCompressed(root, getDataFile(name));
                    data.setDirty(false);
                } catch (IOException e) {
                    LOGGER.error("Could not save data {}", name, e);
                }
            }
        });
    }
}
