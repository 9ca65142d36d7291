/*
 * Stand-in for Minecraft's MinecraftServer (host, not the real game). The host drives it:
 * start() (level.dat, data packs + commands, LifecycleEvent.SERVER_STARTING/STARTED), tickServer()
 * (TickEvent.SERVER_PRE, queued tasks, each level's game time + 1, player ticks, TickEvent.SERVER_POST), reloadResources()
 * (/reload; loot tables, listeners), stopServer() (SERVER_STOPPING, players logged out and saved, saved data and level.dat
 * written, SERVER_STOPPED). The thread that calls start() is the server thread: as in the game, execute() runs a task at once
 * there unless a task is running, else it waits in the queue; the host runs the player's actions as tasks (runAsTask).
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

public abstract class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private Thread serverThread;
    private boolean stopped;
    private int runningTasks;
    private int tickCount;
    private long seed = new Random().nextLong();

    protected MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public void start() {
        serverThread = Thread.currentThread();
        loadLevelData();
        overworld();
        LifecycleEvent.SERVER_BEFORE_START.invoker().stateChanged(this);
        reloadResources();
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(this);
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
        LOGGER.info("Server started in {}", worldDir.toAbsolutePath());
    }

    /** Data-pack reload: class path data plus <world>/datapacks/<pack>/ folders; commands are rebuilt, then listeners run. */
    public void reloadResources() {
        List<Path> packs = new ArrayList<>();
        Path packDir = worldDir.resolve("datapacks");
        if (Files.isDirectory(packDir)) {
            try (Stream<Path> list = Files.list(packDir)) {
                list.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException e) {
                LOGGER.warn("Couldn't list data packs in {}", packDir, e);
            }
        }
        ResourceManager manager = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        Commands newCommands = new Commands(isDedicatedServer() ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED,
                CommandBuildContext.EMPTY);
        reloadableRegistries = ReloadableServerRegistries.load(manager,
                packs.stream().map(p -> p.getFileName().toString()).collect(java.util.stream.Collectors.toSet()));
        for (PreparableReloadListener listener : ReloadListenerRegistry.listeners(PackType.SERVER_DATA)) {
            listener.reload(manager);
        }
        commands = newCommands;
    }

    public void tickServer() {
        TickEvent.SERVER_PRE.invoker().tick(this);
        runAllTasks();
        tickCount++;
        levels.values().forEach(level -> level.setGameTime(level.getGameTime() + 1));
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tick();
        }
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTasks++;
            try {
                task.run();
            } finally {
                runningTasks--;
            }
        }
    }

    public void stopServer() {
        if (stopped) {
            return;
        }
        stopped = true;
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        runAllTasks();
        playerList.saveAll();
        playerList.removeAll();
        levels.values().forEach(ServerLevel::save);
        saveLevelData();
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this);
        LOGGER.info("Server stopped");
    }

    private void loadLevelData() {
        Path file = worldDir.resolve("level.dat");
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag data = NbtIo.readCompressed(file).getCompound("Data");
                seed = data.getLong("RandomSeed");
                gameRules.loadFromTag(data.getCompound("GameRules"));
            } catch (IOException e) {
                LOGGER.error("Couldn't read {}", file, e);
            }
        }
    }

    private void saveLevelData() {
        CompoundTag data = new CompoundTag();
        data.putLong("RandomSeed", seed);
        data.put("GameRules", gameRules.createTag());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldDir);
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            LOGGER.error("Couldn't save level.dat", e);
        }
    }

    /** Called by PlayerList after a login, before PLAYER_JOIN. */
    public void onPlayerPlaced(ServerPlayer player) {
    }

    public void execute(Runnable task) {
        if (isSameThread() && runningTasks == 0) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /**
     * A player's action that reaches the server (a packet, a typed command, a menu click) runs as a server task: at once,
     * followed by the tasks it queued; submitted while a task runs, it runs after that one.
     */
    public void runAsTask(Runnable action) {
        tasks.add(action);
        if (runningTasks == 0) {
            runAllTasks();
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The loot tables of the last data load. */
    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    /** The level of a dimension, created on first use (overworld data in <world>/data, others in <world>/dimensions/<ns>/<path>/data). */
    public synchronized ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Creates a level for any key here; Minecraft's getLevel only returns levels that exist
        // and gives null for an unknown dimension.
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, seed, Level.OVERWORLD.equals(key)
                ? worldDir.resolve("data")
                : worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath()).resolve("data")));
    }

    public RegistryAccess registryAccess() {
        // Fixed built-in registries here; Minecraft returns the registries loaded with the world
        // and its data packs.
        return RegistryAccess.BUILTIN;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public abstract boolean isDedicatedServer();
}
