/*
 * Part of the start program that stands in for the NeoForge loader: finds the @Mod classes on the
 * class path next to a META-INF/neoforge.mods.toml, constructs each with the mod event bus and posts
 * the setup events.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class ModLoading {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    /**
     * Every mod here gets this one shared bus, while NeoForge gives each mod its own bus.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();

    /** Constructs every mod found on the class path. */
    public void constructMods() throws Exception {
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            for (String className : modClasses(Path.of(entry))) {
                Class<?> type = Class.forName(className);
                // Only a public constructor that takes just the bus is tried. NeoForge also
                // accepts constructors that take the mod container or dist, and those throw
                // NoSuchMethodException here.
                mods.add(type.getConstructor(IEventBus.class).newInstance(modBus));
            }
        }
    }

    /** Posts the client setup events in the order the loader does and runs the queued work. */
    public void clientSetup() {
        // Unlike NeoForge, no FMLCommonSetupEvent is posted before the client setup.
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        modBus.post(new RegisterMenuScreensEvent());
    }

    private static List<String> modClasses(Path root) throws IOException {
        List<String> found = new ArrayList<>();
        if (Files.isDirectory(root)) {
            if (!Files.exists(root.resolve("META-INF/neoforge.mods.toml"))) {
                return found;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        check(in, found);
                    }
                }
            }
        } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(root.toFile())) {
                if (jar.getEntry("META-INF/neoforge.mods.toml") == null) {
                    return found;
                }
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            check(in, found);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void check(InputStream in, List<String> found) throws IOException {
        ClassReader reader = new ClassReader(in.readAllBytes());
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESCRIPTOR.equals(descriptor)) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
