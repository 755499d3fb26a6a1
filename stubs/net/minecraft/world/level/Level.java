// Stand-in for Minecraft's Level: a flat world (bedrock, stone, dirt, grass at y 63, air above) whose
// changed blocks are kept in a map, with its entities, block entities, day time, weather, light from
// open sky, day time and placed light sources, heightmaps, and a real ray march for clip().
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64, MAX_Y = 320, GROUND_Y = 63;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    private int topY = GROUND_Y;
    private BlockPos spawn = new BlockPos(0, GROUND_Y + 1, 0);
    private float spawnAngle;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    @Nullable
    public abstract MinecraftServer getServer();
    public abstract RegistryAccess registryAccess();
    public abstract RecipeManager getRecipeManager();
    public abstract List<? extends Player> players();

    /** The players whose view keeps chunks loaded. */
    protected List<? extends Player> viewers() { return players(); }
    public abstract DamageSources damageSources();
    public BlockPos getSharedSpawnPos() { return spawn; }
    public float getSharedSpawnAngle() { return spawnAngle; }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawn = pos.immutable();
        spawnAngle = angle;
    }

    // ----- blocks -----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos.asLong());
        if (placed != null) return placed;
        int y = pos.getY();
        Block b = y < MIN_Y || y > GROUND_Y ? Blocks.AIR : y == MIN_Y ? Blocks.BEDROCK
                : y == GROUND_Y ? Blocks.GRASS_BLOCK : y >= GROUND_Y - 3 ? Blocks.DIRT : Blocks.STONE;
        return b.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        blocks.put(key, state);
        topY = Math.max(topY, pos.getY());
        if (old.getBlock() != state.getBlock()) blockEntities.remove(key);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(key)) {
            BlockEntity be = eb.newBlockEntity(pos, state);
            be.setLevel(this);
            blockEntities.put(key, be);
        } else if (blockEntities.containsKey(key)) {
            blockEntities.get(key).setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    /** Breaks the block, dropping what it gives (with no tool) as item entities when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof net.minecraft.server.level.ServerLevel sl)
            for (ItemStack s : Block.getDrops(state, sl, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY))
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Clients share this world's map, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    /** The crack overlay is drawn by clients only; the console shows none. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = state.getCollisionShape(this, pos, ctx);
        if (shape.isEmpty()) return true;
        for (AABB box : shape.move(pos.getX(), pos.getY(), pos.getZ()).toAabbs())
            for (Entity e : entities)
                if (!e.isRemoved() && e.blocksBuilding && e.getBoundingBox().intersects(box)) return false;
        return true;
    }

    /** Whether no block's collision shape overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p).move(x, y, z).toAabbs())
                        if (b.intersects(box)) return false;
                }
        return true;
    }

    // ----- columns, light, time and weather -----

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = topY; y >= MIN_Y; y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return MIN_Y;
    }

    public int getSeaLevel() { return GROUND_Y; }
    public int getMinBuildHeight() { return MIN_Y; }

    @Override
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    /** Sky light is 15 under open sky and 0 elsewhere; block light falls off by one a block from each source. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = 0;
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            int emit = e.getValue().getLightEmission();
            if (emit <= light) continue;
            BlockPos src = BlockPos.of(e.getKey());
            int d = Math.abs(src.getX() - pos.getX()) + Math.abs(src.getY() - pos.getY()) + Math.abs(src.getZ() - pos.getZ());
            light = Math.max(light, emit - d);
        }
        return light;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    /** The sun's angle, as the game works it out from the day time. */
    public float getTimeOfDay(float partialTick) {
        double d = (dayTime / 24000.0 - 0.25) - Math.floor(dayTime / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** How much the sky light is dimmed (0 at noon, 11 at midnight), rain and thunder darkening it. */
    public int getSkyDarken() {
        double g = 1.0 - (Math.cos(getTimeOfDay(1f) * Math.PI * 2) * 2.0 + 0.5);
        g = 1.0 - Math.max(0, Math.min(1, g));
        g *= 1.0 - (raining ? 5.0 / 16.0 : 0);
        g *= 1.0 - (thundering ? 5.0 / 16.0 : 0);
        return (int) ((1.0 - g) * 11.0);
    }

    public boolean isDay() { return getSkyDarken() < 4; }
    public boolean isNight() { return !isDay(); }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return raining && thundering; }
    public boolean isRainingAt(BlockPos pos) { return raining && canSeeSky(pos); }

    /** Loaded: inside the build height, in a loaded chunk. */
    public boolean hasChunkAt(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** A chunk is loaded within ten chunks (the view distance) of a player; ServerLevel unloads the others' entities. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        for (Player p : viewers())
            if (Math.abs((p.getBlockX() >> 4) - chunkX) <= 10 && Math.abs((p.getBlockZ() >> 4) - chunkZ) <= 10) return true;
        return false;
    }

    public boolean isAreaLoaded(BlockPos center, int range) {
        return hasChunkAt(center.offset(-range, 0, -range)) && hasChunkAt(center.offset(range, 0, range))
                && hasChunkAt(center.offset(-range, 0, range)) && hasChunkAt(center.offset(range, 0, -range));
    }

    // ----- rays -----

    /** Walks the blocks the segment passes through, in order, and returns the first shape it hits. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo(), d = b.subtract(a);
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tx = next(a.x, x, d.x), ty = next(a.y, y, d.y), tz = next(a.z, z, d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), dy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y),
                dz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        while (true) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = getBlockState(p);
            BlockHitResult hit = ctx.getBlockShape(st, this, p).clip(a, b, p);
            BlockHitResult wet = ctx.getFluidShape(st.getFluidState(), this, p).clip(a, b, p);
            if (hit == null || wet != null && a.distanceToSqr(wet.getLocation()) < a.distanceToSqr(hit.getLocation())) hit = wet;
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += dx; }
            else if (ty <= tz) { y += sy; ty += dy; }
            else { z += sz; tz += dz; }
        }
        return BlockHitResult.miss(b, BlockPos.containing(b.x, b.y, b.z));
    }

    /** The ray parameter (0 to 1) at which it first crosses a cell boundary on one axis. */
    private static double next(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (start - cell) / -delta;
        return Double.MAX_VALUE;
    }

    // ----- entities -----

    /** Adds the entity to this world's list, unless a listener cancels its EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity) || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Drops the removed entities; each one that leaves is told (NeoForge's onRemovedFromLevel). */
    protected void dropRemoved() {
        for (Entity e : List.copyOf(entities)) if (e.isRemoved() && entities.remove(e)) e.onRemovedFromLevel();
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The nearest non-spectator player within distance (a negative distance means any); creative ones skipped when asked. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean skipCreative) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator() || skipCreative && p.isCreative()) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** Only the server sends entity events (to the clients' copies); elsewhere nothing happens. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** No audio in the console: sounds are not played. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
