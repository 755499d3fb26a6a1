// Stand-in for Minecraft's ServerLevel: the server's overworld. tick() advances the weather, skips the
// night once every player slept long enough (posting SleepFinishedTimeEvent), advances game and day
// time, cooks on campfires, ticks every entity, drops the removed ones, and unloads the entities of
// chunks out of every player's view (kept with their chunk until a player comes back). What differs from
// the flat world is saved and loaded. Explosions, and the passive animals a new world is generated with.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.client.ClientHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final Random weatherRandom;
    private int clearWeatherTime, rainTime, thunderTime;
    private final DamageSources damageSources = new DamageSources();
    /** The entities of unloaded chunks, as the game's entity storage keeps them. */
    private final Map<ChunkPos, List<Entity>> unloaded = new HashMap<>();
    private final List<ServerPlayer> connected = new ArrayList<>();

    public ServerLevel(MinecraftServer server, long seed) {
        super(false);
        this.server = server;
        this.seed = seed;
        this.weatherRandom = new Random(seed);
    }

    @Override
    public MinecraftServer getServer() { return server; }
    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    public GameRules getGameRules() { return server.getGameRules(); }
    public long getSeed() { return seed; }
    public void setDayTime(long time) { dayTime = time; }
    @Override
    public DamageSources damageSources() { return damageSources; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** The player list's players, each in his last body: a dead one, gone from the level, still keeps his chunks loaded until he respawns. */
    @Override
    protected List<ServerPlayer> viewers() { return connected; }

    public boolean addNewPlayer(ServerPlayer player) {
        connected.removeIf(p -> p.getUUID().equals(player.getUUID()));
        connected.add(player);
        return addFreshEntity(player);
    }

    public Iterable<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /** Sent to the clients tracking the entity: here the one client, whose copy of it handles the event. */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        Entity copy = ClientHost.tracked(entity);
        if (copy != null) copy.handleEntityEvent(event);
    }

    /** As the weather command: clear for clearTime ticks, or rain (and thunder) for rainTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        clearWeatherTime = clearTime;
        rainTime = thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Nothing is drawn in the console; returns how many players (within 32 blocks) would see them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32 * 32) n++;
        return n;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        if (getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) tickWeather();
        List<ServerPlayer> sleepers = players();
        if (!sleepers.isEmpty() && sleepers.stream().allMatch(Player::isSleepingLongEnough)) skipNight(sleepers);
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        for (BlockEntity be : List.copyOf(blockEntities.values()))
            if (be instanceof CampfireBlockEntity fire && fire.getBlockState().getValue(CampfireBlock.LIT))
                CampfireBlockEntity.cookTick(this, fire.getBlockPos(), fire.getBlockState(), fire);
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        unloadAndLoadChunks();
    }

    /** As the game when every player slept long enough: morning (as the event leaves it), all awake, the weather cleared. */
    private void skipNight(List<ServerPlayer> sleepers) {
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            long morning = dayTime + 24000L - (dayTime + 24000L) % 24000L;
            dayTime = NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, morning, dayTime)).getNewTime();
        }
        for (ServerPlayer p : sleepers) p.stopSleepInBed(false, false);
        if (getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE) && raining) {
            rainTime = thunderTime = 0;
            raining = thundering = false;
        }
    }

    /** Drops the removed entities; a chunk out of every player's view unloads with its entities (not players), back in view they are added again. */
    private void unloadAndLoadChunks() {
        for (Entity e : List.copyOf(entities)) {
            if (e instanceof Player || e.isRemoved() || hasChunk(e.getBlockX() >> 4, e.getBlockZ() >> 4)) continue;
            e.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            unloaded.computeIfAbsent(new ChunkPos(e.blockPosition()), c -> new ArrayList<>()).add(e);
        }
        dropRemoved();
        for (Iterator<Map.Entry<ChunkPos, List<Entity>>> it = unloaded.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ChunkPos, List<Entity>> chunk = it.next();
            if (!hasChunk(chunk.getKey().x, chunk.getKey().z)) continue;
            it.remove();
            for (Entity e : chunk.getValue()) {
                e.unsetRemoved();
                addFreshEntity(e);
            }
        }
    }

    /** What differs from the flat world, as the game's chunks keep it: the changed blocks with their properties, and the entities (not players) through their own save, loaded or in unloaded chunks. */
    public void save(CompoundTag tag) {
        ListTag changed = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag(), properties = new CompoundTag();
            b.putLong("Pos", pos);
            b.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            state.getValues().forEach((p, v) -> properties.putString(p.getName(), name(p, v)));
            b.put("Properties", properties);
            changed.add(b);
        });
        tag.put("Blocks", changed);
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities) if (!(e instanceof Player) && !e.isRemoved()) all.add(e);
        unloaded.values().forEach(all::addAll);
        ListTag saved = new ListTag();
        for (Entity e : all) {
            CompoundTag t = new CompoundTag();
            t.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            saved.add(e.saveWithoutId(t));
        }
        tag.put("Entities", saved);
    }

    /** Puts the saved blocks back into the flat world; the saved entities wait in their chunks until a player comes in view. */
    public void load(CompoundTag tag) {
        if (tag.get("Blocks") instanceof ListTag changed)
            for (Tag t : changed) {
                CompoundTag b = (CompoundTag) t;
                BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("Name"))).defaultBlockState();
                CompoundTag properties = b.getCompound("Properties");
                for (Property<?> p : state.getValues().keySet())
                    if (properties.contains(p.getName())) state = with(state, p, properties.getString(p.getName()));
                setBlock(BlockPos.of(b.getLong("Pos")), state, 3);
            }
        if (tag.get("Entities") instanceof ListTag saved)
            for (Tag t : saved) {
                CompoundTag c = (CompoundTag) t;
                Entity e = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(c.getString("id"))).create(this);
                if (e == null) continue;
                e.load(c);
                unloaded.computeIfAbsent(new ChunkPos(e.blockPosition()), k -> new ArrayList<>()).add(e);
            }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> value) { return p.getName((T) value); }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    /** A blast of the given radius (4 for TNT) goes off at once; see Explosion.explode. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        Explosion blast = new Explosion(this, source, x, y, z, radius);
        blast.explode();
        return blast;
    }

    /** As the world generation does for a new world: a few herds of passive animals 20-60 blocks from spawn. */
    public void spawnStartingAnimals() {
        RandomSource r = RandomSource.create(seed);
        for (EntityType<?> type : List.of(EntityType.SHEEP, EntityType.COW, EntityType.PIG, EntityType.CHICKEN)) {
            double angle = r.nextDouble() * Math.PI * 2, d = 20 + r.nextDouble() * 40;
            int cx = getSharedSpawnPos().getX() + (int) (Math.cos(angle) * d), cz = getSharedSpawnPos().getZ() + (int) (Math.sin(angle) * d);
            for (int i = 0; i < 3; i++) {
                int x = cx + r.nextInt(5) - 2, z = cz + r.nextInt(5) - 2;
                Entity animal = type.create(this);
                animal.moveTo(x + 0.5, getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, r.nextFloat() * 360, 0);
                addFreshEntity(animal);
            }
        }
    }

    /** The game's weather cycle: a clear spell, then rain and thunder each toggling on their own timers. */
    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = thundering = false;
            return;
        }
        // As the game: a timer at zero first draws the length of the current spell, then counts it down.
        if (thunderTime <= 0) thunderTime = thundering ? 3600 + weatherRandom.nextInt(12000) : 12000 + weatherRandom.nextInt(168000);
        else if (--thunderTime <= 0) thundering = !thundering;
        if (rainTime <= 0) rainTime = raining ? 12000 + weatherRandom.nextInt(12000) : 12000 + weatherRandom.nextInt(168000);
        else if (--rainTime <= 0) raining = !raining;
    }
}
