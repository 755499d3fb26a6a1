/*
 * Stand-in for Minecraft's server start and NeoForge's loader: loads the mod found on the class path
 * (its @Mod class, which META-INF/neoforge.mods.toml must declare, and @EventBusSubscriber classes,
 * client ones too as in single player), fires the mod-bus events in the game's order, starts the
 * server on a world folder with one op player "Dev", and ticks it 20 times a second. Each stdin line
 * is what the player types in chat; at end of input the world is saved, the server stops and the
 * process exits 0.
 * Tests use boot/run/ticks/stop. The buses and registries are static, so the mod loads once per JVM;
 * after stop, boot starts a server again (on the same world folder or another).
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.rezero.authcore.cinema.Cinema;

import net.minecraft.client.ClientHost;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.StandInCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public final class Main {
    private static final String[] CHEST_TABLES = {"chests/simple_dungeon", "chests/abandoned_mineshaft",
            "chests/village/village_weaponsmith", "chests/village/village_plains_house"};
    private static final PrintStream CONSOLE = System.out;
    private static final Echo ECHO = new Echo();
    private static Host host;

    static {
        // Every log line and every message to the player goes to stdout, through ECHO (tests read it back).
        System.setOut(new PrintStream(ECHO, true, StandardCharsets.UTF_8));
        // Maven's -q sets the shared slf4j-simple level to error; the server logs at info.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        // The event bus logs through log4j-api: its plain logger, with no warning about a missing backend.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private Main() {}

    public static void main(String[] args) throws Exception {
        Host h = boot(Path.of(args.length > 0 ? args[0] : "run/world"));
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        String end = new String("end");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line);
            } catch (IOException e) {
                LOGGER.error("stdin: {}", e.toString());
            }
            typed.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = typed.poll()) != null; ) {
                if (line == end) {
                    h.stop();
                    System.exit(0);
                }
                h.run(line);
            }
            h.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }

    /**
     * Loads the mod (once per JVM) and starts the server on world. Once stopped, a world can be started
     * again in the same JVM, as single player's quit to title and open a world do.
     */
    public static synchronized Host boot(Path world) {
        if (host != null && !host.stopped) throw new IllegalStateException("the stand-in server is running");
        if (host == null) Host.loadMods();
        host = new Host(world);
        return host;
    }

    /** The running server with its one player, as the console drives it. */
    public static final class Host {
        public final MinecraftServer server;
        public final ServerLevel level;
        /** Dev; a respawn replaces him with a new body (StandInCommands' /respawn). */
        public ServerPlayer player;
        public final Commands commands = new Commands();
        public final Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();
        private final StandInCommands standIn;
        private final Path world;
        private boolean stopped;

        /** The loader, once per JVM: the mod-bus events in the game's order. */
        private static void loadMods() {
            // The loader: mod bus, mod construction, automatic subscribers.
            IEventBus modBus = BusBuilder.builder().build();
            List<Class<?>> mods = new ArrayList<>(), subscribers = new ArrayList<>();
            for (Class<?> c : modClasses()) {
                if (c.isAnnotationPresent(Mod.class)) mods.add(c);
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                if (s != null && Arrays.asList(s.value()).contains(Dist.CLIENT)) subscribers.add(c);
            }
            ModContainer container = null;
            Map<String, String> declared = declaredMods();
            for (Class<?> c : mods) {
                String id = c.getAnnotation(Mod.class).value();
                if (!declared.containsKey(id))
                    throw new IllegalStateException("@Mod(\"" + id + "\") " + c.getName() + " is not declared in META-INF/neoforge.mods.toml");
                LOGGER.info("Loading mod {} {}", id, declared.get(id));
                container = new ModContainer(modBus);
                try {
                    c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot construct " + c.getName(), e);
                }
            }
            for (Class<?> c : subscribers)
                (c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            // The game's bootstrap: the vanilla entries are in their registries before the mod's.
            for (Class<?> c : List.of(net.minecraft.world.level.block.Blocks.class, MobEffects.class, EntityType.class, Items.class)) {
                try {
                    Class.forName(c.getName(), true, c.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Mod-bus events, in the game's order.
            for (Registry<?> r : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.MOB_EFFECT,
                    BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB))
                modBus.post(new RegisterEvent(r));
            Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
            modBus.post(new EntityAttributeCreationEvent(attributes));
            DefaultAttributes.SUPPLIERS.putAll(attributes);
            modBus.post(new RegisterPayloadHandlersEvent());
            if (container != null) container.loadConfigs(Path.of("config"), false);
            ClientHost.load(modBus);
        }

        private Host(Path world) {
            this.world = world;
            // The server: world, commands, loot tables, started, the player joins at spawn.
            server = new MinecraftServer(world, world.toAbsolutePath().toString().hashCode());
            try {
                Files.createDirectories(server.getWorldPath(LevelResource.ROOT)); // as the game's session lock does
            } catch (IOException e) {
                throw new IllegalStateException("cannot create the world folder " + world, e);
            }
            level = server.overworld();
            ServerLifecycleHooks.handleServerAboutToStart(server);
            standIn = new StandInCommands(this);
            standIn.register(commands.getDispatcher());
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
            for (String path : CHEST_TABLES) {
                ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
                LootTable table = LootTable.lootTable().build();
                NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
                lootTables.put(id, table);
            }
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
            player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
            player.setGameMode(GameType.SURVIVAL);
            if (!load()) level.spawnStartingAnimals(); // a new world
            level.addNewPlayer(player);
            LOGGER.info("Dev joined the game at {}", player.blockPosition().toShortString());
            ClientHost.join(level, player);
        }

        /** The player's source: op level 4, where he stands. */
        public CommandSourceStack source() {
            return new CommandSourceStack(player, player.position(), level, 4, server);
        }

        /** What the player types: a command when it starts with '/', else chat. Returns what reached stdout meanwhile. */
        public String run(String line) {
            int from = ECHO.size();
            // a command the client knows runs there first, as the game does
            if (line.startsWith("/")) {
                if (!ClientHost.command(line)) commands.performPrefixedCommand(source(), line);
            }
            else if (!line.isBlank()) player.sendSystemMessage(Component.literal("<Dev> " + line));
            return ECHO.since(from);
        }

        /** One server tick: the player's own actions, the levels, the player tick events, cutscenes. */
        public void tick() {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            standIn.steer(player);
            ClientHost.tick();
            server.tickServer(() -> true);
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            Cinema.tick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        }

        /** Runs n ticks at once; returns what reached stdout meanwhile. */
        public String ticks(int n) {
            int from = ECHO.size();
            for (int i = 0; i < n; i++) tick();
            return ECHO.since(from);
        }

        /** Everything written to stdout since the JVM loaded Main. */
        public String output() { return ECHO.since(0); }

        /** Saves the world and stops the server. */
        public void stop() {
            stopped = true;
            save();
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            ServerLifecycleHooks.handleServerStopped(server);
        }

        private Path levelDat() { return server.getWorldPath(LevelResource.ROOT).resolve("level.dat"); }

        private void save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("DayTime", level.getDayTime());
            tag.put("GameRules", server.getGameRules().createTag());
            tag.put("Player", player.saveWithoutId(new CompoundTag()));
            level.save(tag);
            try {
                Files.createDirectories(levelDat().getParent());
                NbtIo.writeCompressed(tag, levelDat());
                LOGGER.info("Saved the world to {}", world);
            } catch (IOException e) {
                LOGGER.error("Cannot save the world: {}", e.toString());
            }
        }

        /** Reads level.dat back; false for a new world. */
        private boolean load() {
            if (!Files.exists(levelDat())) return false;
            try {
                CompoundTag tag = NbtIo.readCompressed(levelDat(), NbtAccounter.unlimitedHeap());
                level.setDayTime(tag.getLong("DayTime"));
                server.getGameRules().load(tag.getCompound("GameRules"));
                level.load(tag);
                player.load(tag.getCompound("Player"));
                if (player.isDeadOrDying()) {
                    // Saved dead: back at his spawn with full health, as the death screen's respawn would.
                    BlockPos at = player.getRespawnPosition() != null ? player.getRespawnPosition() : level.getSharedSpawnPos();
                    player.setHealth(player.getMaxHealth());
                    player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
                }
            } catch (IOException e) {
                LOGGER.error("Cannot read the world: {}", e.toString());
            }
            return true;
        }
    }

    /** The mods that META-INF/neoforge.mods.toml on the class path declares: modId -> version. */
    private static Map<String, String> declaredMods() {
        Map<String, String> out = new HashMap<>();
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
            List<Config> mods = new TomlParser().parse(in).get("mods");
            for (Config m : mods) out.put(m.get("modId"), m.get("version"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read META-INF/neoforge.mods.toml", e);
        }
        return out;
    }

    /** Every class in the class-path folder or jar this class was loaded from (the mod and the stand-ins). */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            Path root = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    try {
                        out.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError e) {
                        LOGGER.warn("Skipping {}: {}", name, e.toString());
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the mod's classes", e);
        }
        return out;
    }

    /** stdout, kept as it goes out so tests can read back what a command printed. */
    private static final class Echo extends OutputStream {
        private final ByteArrayOutputStream kept = new ByteArrayOutputStream();

        @Override public synchronized void write(int b) {
            CONSOLE.write(b);
            kept.write(b);
        }

        @Override public synchronized void write(byte[] b, int off, int len) {
            CONSOLE.write(b, off, len);
            kept.write(b, off, len);
        }

        @Override public void flush() { CONSOLE.flush(); }

        synchronized int size() { return kept.size(); }

        synchronized String since(int from) {
            byte[] all = kept.toByteArray();
            return new String(all, from, all.length - from, StandardCharsets.UTF_8);
        }
    }
}
