/*
 * Stand-in for Minecraft's MultiPackResourceManager (host, not the real game): the files of one pack type
 * ({@code assets/} or {@code data/}) gathered from every class path entry (folders and jars, following a jar
 * manifest's Class-Path) and then from extra pack folders (e.g. {@code <world>/datapacks/<pack>}); later packs win.
 */
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public class MultiPackResourceManager implements ResourceManager {
    private final Map<ResourceLocation, Resource> files = new LinkedHashMap<>();

    /**
     * Unlike Minecraft, whose manager is built from a given list of packs, this stub finds its
     * packs itself: every class path entry first (folders, jars and the jars named in a jar
     * manifest's Class-Path), then the extra folders, with a later file replacing an earlier one
     * that has the same id.
     */
    public MultiPackResourceManager(PackType type, List<Path> extraPacks) {
        Set<Path> seen = new HashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                addClassPathEntry(type.getDirectory(), Paths.get(entry).toAbsolutePath().normalize(), seen);
            }
        }
        for (Path pack : extraPacks) {
            addFolder(type.getDirectory(), pack);
        }
    }

    private void addClassPathEntry(String root, Path entry, Set<Path> seen) {
        if (!seen.add(entry) || !Files.exists(entry)) {
            return;
        }
        if (Files.isDirectory(entry)) {
            addFolder(root, entry);
            return;
        }
        try (JarFile jar = new JarFile(entry.toFile())) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry zip = e.nextElement();
                if (!zip.isDirectory() && zip.getName().startsWith(root + "/")) {
                    byte[] bytes = jar.getInputStream(zip).readAllBytes();
                    put(zip.getName().substring(root.length() + 1), entry.getFileName().toString(), () -> new ByteArrayInputStream(bytes));
                }
            }
            String classPath = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath != null) {
                for (String ref : classPath.trim().split("\\s+")) {
                    try {
                        Path p = ref.startsWith("file:") ? Paths.get(java.net.URI.create(ref)) : entry.resolveSibling(ref);
                        addClassPathEntry(root, p.toAbsolutePath().normalize(), seen);
                    } catch (RuntimeException ignored) {
                        // an unusable reference adds nothing
                    }
                }
            }
        } catch (IOException ignored) {
            // not a readable jar
        }
    }

    private void addFolder(String root, Path pack) {
        Path base = pack.resolve(root);
        if (!Files.isDirectory(base)) {
            return;
        }
        List<Path> found = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(base)) {
            walk.filter(Files::isRegularFile).sorted().forEach(found::add);
        } catch (IOException e) {
            return;
        }
        for (Path file : found) {
            put(base.relativize(file).toString().replace(File.separatorChar, '/'), pack.getFileName().toString(), () -> Files.newInputStream(file));
        }
    }

    private void put(String relative, String packId, Resource.IoSupplier opener) {
        int slash = relative.indexOf('/');
        if (slash > 0) {
            ResourceLocation id = ResourceLocation.tryBuild(relative.substring(0, slash), relative.substring(slash + 1));
            if (id != null) {
                files.remove(id);
                files.put(id, new Resource(packId, opener));
            }
        }
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        return Optional.ofNullable(files.get(location));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        files.forEach((id, resource) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) {
                out.put(id, resource);
            }
        });
        return out;
    }
}
