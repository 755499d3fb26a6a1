/*
 * Stand-in for Minecraft's Entity: position, motion and rotation kept on the object, a simple
 * axis-by-axis move against the level's collision with step-up and falling, synced data, tags,
 * persistent data, riding and removal.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fire here only counts down and never burns, unlike the game, where a burning entity takes fire
 * damage each second and water puts it out. Breath refills to 300 at once on leaving water, where
 * the game adds 4 a tick.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    public boolean hasImpulse, blocksBuilding;
    public float walkDist, walkDistO;
    private boolean onGround;
    public boolean horizontalCollision;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int airSupply = 300;
    private int remainingFireTicks;
    private boolean shiftKeyDown, sprinting, swimming, invisible;
    private Pose pose = Pose.STANDING;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }

    public Level level() { return level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    /** A client copy takes the id of the server's entity, as the add-entity packet gives it. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public CompoundTag getPersistentData() { return persistentData; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    /**
     * Falls back to a literal of the type's id path, where the game gives the type's translatable
     * description.
     */
    public Component getName() { return customName != null ? customName : Component.literal(type.toShortString()); }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { customName = name; }

    // ---- position, motion, rotation ----
    public final Vec3 position() { return position; }
    public final double getX() { return position.x; }
    public final double getY() { return position.y; }
    public final double getZ() { return position.z; }
    public final int getBlockX() { return Mth.floor(position.x); }
    public final int getBlockY() { return Mth.floor(position.y); }
    public final int getBlockZ() { return Mth.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public final float getEyeHeight() { return dimensions.eyeHeight(); }
    public final double getEyeY() { return position.y + getEyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * partialTick is ignored and the current eye position is returned, unlike the game, which
     * interpolates from the previous tick's position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public final AABB getBoundingBox() { return bb; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); fallDistance = 0; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    /**
     * Also sets hasImpulse, unlike the game's setDeltaMovement, which only stores the vector; so
     * every call here, each one in LivingEntity's travel included, marks an impulse.
     */
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; hasImpulse = true; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Clamps pitch to -90..90, unlike the game's setXRot, which stores any finite value and leaves
     * clamping to callers.
     */
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0F, 90.0F); }

    public final Vec3 getViewVector(float partialTick) {
        float p = (float) Math.toRadians(xRot), y = (float) Math.toRadians(-getViewYRot(partialTick));
        float c = Mth.cos(p);
        return new Vec3(Mth.sin(y) * c, -Mth.sin(p), Mth.cos(y) * c);
    }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public float getViewYRot(float partialTick) { return yRot; }

    public float distanceTo(Entity e) { return (float) position.distanceTo(e.position); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- ticking and movement ----
    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = yRot; xRotO = xRot;
        walkDistO = walkDist;
        if (invulnerableTime > 0) invulnerableTime--;
        if (remainingFireTicks > 0) remainingFireTicks--;
        airSupply = level.getFluidState(BlockPos.containing(getEyePosition())).is(FluidTags.WATER)
                ? airSupply - 1 : 300;
    }

    /** Moves by the given amount one axis at a time, stopping at solid blocks (up or down to about their face); steps up low rises as far as the room above here and there allows. */
    public void move(Vec3 d) {
        AABB box = bb;
        double dy = d.y;
        while (dy != 0 && !level.noCollision(this, box.move(0, dy, 0))) dy = Math.abs(dy) < 1.0E-3 ? 0 : dy / 2;
        box = box.move(0, dy, 0);
        double dx = d.x, dz = d.z;
        boolean blocked = false;
        if (dx != 0 && !level.noCollision(this, box.move(dx, 0, 0))) { dx = 0; blocked = true; }
        box = box.move(dx, 0, 0);
        if (dz != 0 && !level.noCollision(this, box.move(0, 0, dz))) { dz = 0; blocked = true; }
        box = box.move(0, 0, dz);
        if (blocked && (onGround || d.y < 0) && maxUpStep() > 0) {
            double step = maxUpStep();
            while (step > 0.01 && !(level.noCollision(this, bb.move(0, step, 0)) && level.noCollision(this, bb.move(d.x, step, d.z)))) step /= 2;
            AABB up = bb.move(0, step, 0);
            if (level.noCollision(this, up) && level.noCollision(this, up.move(d.x, 0, d.z))) {
                AABB down = up.move(d.x, 0, d.z);
                double drop = 0;
                while (drop < step && level.noCollision(this, down.move(0, -0.125, 0))) { down = down.move(0, -0.125, 0); drop += 0.125; }
                box = down;
                dx = d.x; dz = d.z; dy = step - drop;
                blocked = false;
            }
        }
        horizontalCollision = blocked;
        onGround = d.y < 0 && dy != d.y;
        Vec3 old = position;
        position = new Vec3((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        bb = box;
        walkDist += (float) Math.sqrt((position.x - old.x) * (position.x - old.x) + (position.z - old.z) * (position.z - old.z)) * 0.6F;
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0;
        } else if (position.y < old.y && !isInWater()) fallDistance += (float) (old.y - position.y);
        deltaMovement = new Vec3(dx != d.x ? 0 : deltaMovement.x, dy != d.y ? 0 : deltaMovement.y, dz != d.z ? 0 : deltaMovement.z);
    }

    public float maxUpStep() { return 0.0F; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    /**
     * Tests only the fluid in the block that holds the feet; the game checks fluid over the whole
     * bounding box.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }

    /** Height of the fluid column over the feet, from the fluid blocks stacked above them. */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        BlockPos p = blockPosition();
        if (!level.getFluidState(p).is(fluid)) return 0;
        while (level.getFluidState(p.above()).is(fluid)) p = p.above();
        return p.getY() + level.getFluidState(p).getOwnHeight() - getY();
    }

    public int getAirSupply() { return airSupply; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean b) { swimming = b; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean b) { invisible = b; }
    public boolean isSpectator() { return false; }

    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        bb = dimensions.makeBoundingBox(position);
    }

    protected void playStepSound(BlockPos pos, BlockState state) { }
    public void handleEntityEvent(byte event) { }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- riding ----
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return passengers; }

    public boolean startRiding(Entity mount) {
        // Refuses an entity that already rides, where the game dismounts it first and remounts it;
        // the seat is set once here, at three quarters of the mount's height.
        if (mount == this || vehicle != null) return false;
        vehicle = mount;
        mount.passengers.add(this);
        setPos(mount.getX(), mount.getY() + mount.getBbHeight() * 0.75, mount.getZ());
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        setPos(vehicle.getX(), vehicle.getBoundingBox().maxY, vehicle.getZ());
        vehicle = null;
    }

    // ---- removal ----
    public boolean isAlive() { return removalReason == null; }
    public final boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /** Marks it removed; a chunk unload calls this alone, not remove. The level drops it on its next pass. */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
    }
    /** NeoForge's IEntityExtension: called once the entity has left its level; getRemovalReason() tells why. */
    public void onRemovedFromLevel() { }
    /** As the game, for an entity that comes back with its chunk. */
    public void unsetRemoved() { removalReason = null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- saving ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys differ from the game's save, which writes Pos, Motion and Rotation lists and the
        // name as JSON text; motion, tags, fire, air and fall distance are not saved here.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.put("NeoForgeData", persistentData.copy());
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        persistentData = tag.getCompound("NeoForgeData");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) { }
    protected void readAdditionalSaveData(CompoundTag tag) { }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }
}
