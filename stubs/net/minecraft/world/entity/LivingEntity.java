/*
 * Stand-in for Minecraft's LivingEntity: health, armour and resistance on hurt, absorption, LivingDamageEvent.Post, death
 * with loot and LivingDeathEvent, attributes with modifiers, effects that tick and expire (firing
 * their MobEffectEvents), equipment, sleeping, jumping and a simple walk/swim/fall travel.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Combat, effects, movement and saving are cut down from the game's, as the notes below set out;
 * health is a plain field, where the game keeps it in synced entity data.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private int arrowCount;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    protected boolean jumping;
    public float xxa, yya, zza;
    public float yBodyRot, yHeadRot, yBodyRotO, yHeadRotO;
    private float speed;
    public boolean swinging;
    public int swingTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    @Nullable private DamageSource lastDamageSource;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    @Nullable private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        health = getMaxHealth();
    }

    /**
     * Leaves out attributes the game adds here, among them gravity, jump strength, scale and max
     * absorption; travel and jumpFromGround use fixed values in their place.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER);
    }

    // ---- attributes ----
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    public int getArmorValue() { return (int) getAttributeValue(Attributes.ARMOR); }
    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    public void setSpeed(float speed) { this.speed = speed; }
    public Brain<?> getBrain() { return brain; }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorption; }
    /**
     * Floors at zero only; the game also caps absorption at the max absorption attribute.
     */
    public void setAbsorptionAmount(float a) { absorption = Math.max(0, a); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isBaby() { return false; }
    public int getArrowCount() { return arrowCount; }
    public void setArrowCount(int n) { arrowCount = n; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }
    /** The client learns of a hurt from the server's damage packet. */
    public void handleDamageEvent(DamageSource source) { hurtTime = 10; lastDamageSource = source; }
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }

    public void heal(float amount) {
        LivingHealEvent e = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (!e.isCanceled() && e.getAmount() > 0 && isAlive()) setHealth(health + e.getAmount());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        if (isSleeping()) stopSleeping();
        Vec3 from = source.getSourcePosition();
        // Blocks as soon as a shield is in use, with no five-tick raise delay as in the game, and
        // counts height in the facing test where the game tests only sideways; no hit gives
        // knockback here.
        if (amount > 0 && isBlocking() && from != null && from.subtract(position()).dot(getViewVector(1.0F)) > 0) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(source, amount);
        }
        lastHurt = amount;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity by) {
            lastHurtByMob = by;
            by.setLastHurtMob(this);
        }
        if (isDeadOrDying()) die(source);
        else level().playSound(null, getX(), getY(), getZ(), getHurtSound(source), SoundSource.NEUTRAL, 1.0F, 1.0F);
        return true;
    }

    /** Armour, resistance and absorption, then health; the damage taken is posted as LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageSource source, float amount) {
        // No protection enchantments and no armour durability loss, unlike the game; nor are
        // LivingIncomingDamageEvent and LivingDamageEvent.Pre posted.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue(), tough = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float f = Math.max(armor / 5, armor - amount / (2 + tough / 4));
            amount *= 1 - Math.min(20, f) / 25;
        }
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE))
            amount *= Math.max(0, 1 - (res.getAmplifier() + 1) * 0.2F);
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        if (amount - absorbed > 0) NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount - absorbed));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            // Lifts health to Float.MIN_VALUE so a cancelled death leaves the entity alive; the
            // game changes no health there.
            if (health <= 0) health = Float.MIN_VALUE;
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel sl) {
            // Only dropCustomDeathLoot runs: no loot table, experience or LivingDropsEvent as in
            // the game.
            dropCustomDeathLoot(sl, source, lastHurtByMob instanceof Player);
            sl.broadcastEntityEvent(this, (byte) 3);
            level().playSound(null, getX(), getY(), getZ(), getDeathSound(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
        setPose(Pose.DYING);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitByPlayer) { }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** As vanilla: the blocks past the safe fall distance (3), times the multipliers, rounded up. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        float over = fallDistance - (float) getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int d = (int) Math.ceil(over * multiplier * (float) getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (d <= 0) return false;
        hurt(source, d);
        return true;
    }

    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance inst) { return addEffect(inst, null); }

    public boolean addEffect(MobEffectInstance inst, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(inst.getEffect());
        if (old != null) {
            // Posts neither MobEffectEvent.Applicable nor Added, and drops a weaker but longer
            // instance instead of keeping it hidden under the stronger, as the game does.
            if (old.getAmplifier() > inst.getAmplifier() || old.getAmplifier() == inst.getAmplifier() && old.getDuration() >= inst.getDuration()) return false;
            inst.getEffect().value().removeAttributeModifiers(attributes);
        }
        activeEffects.put(inst.getEffect(), inst);
        inst.getEffect().value().addAttributeModifiers(attributes, inst.getAmplifier());
        inst.onEffectStarted(this);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect);
        if (inst == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, inst)).isCanceled()) return false;
        onEffectRemoved(inst);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> e : new ArrayList<>(activeEffects.keySet())) any |= removeEffect(e);
        return any;
    }

    private void onEffectRemoved(MobEffectInstance inst) {
        activeEffects.remove(inst.getEffect());
        inst.getEffect().value().removeAttributeModifiers(attributes);
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            // An instance of infinite duration (-1) runs out on its first tick here, since tick
            // gives false at duration zero or below; the game keeps it.
            if (activeEffects.get(inst.getEffect()) != inst || inst.tick(this, () -> { })) continue;
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
            onEffectRemoved(inst);
        }
    }

    // ---- equipment and use ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public void startUsingItem(InteractionHand hand) { useItem = getItemInHand(hand); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; }
    public boolean isBlocking() { return isUsingItem() && useItem.is(Items.SHIELD); }

    /** Eats one of the stack (none in creative); returns what is left. */
    public ItemStack eat(Level level, ItemStack food, FoodProperties props) {
        // Applies none of the food's effects and plays no eating sound, unlike the game.
        if (!(this instanceof Player p && p.getAbilities().instabuild)) food.shrink(1);
        return food;
    }

    /** The pick-up animation of an item; nothing to show here. */
    public void take(Entity item, int amount) { }

    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean sendPacket) { swinging = true; swingTime = 0; }

    // ---- sleeping ----
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos bed) {
        if (isPassenger()) stopRiding();
        setPose(Pose.SLEEPING);
        lieOn(bed, true);
        sleepingPos = bed;
        setDeltaMovement(Vec3.ZERO);
    }

    /** As the game: the sleeper stands up on the floor beside the bed where his body fits, else on top of it. */
    public void stopSleeping() {
        if (sleepingPos == null) return;
        BlockPos bed = sleepingPos;
        lieOn(bed, false);
        sleepingPos = null;
        setPose(Pose.STANDING);
        for (BlockPos c : BlockPos.betweenClosed(bed.offset(-1, 0, -1), bed.offset(1, 0, 1))) {
            BlockState st = level().getBlockState(c);
            if (st.getBlock() instanceof BedBlock) continue;
            Vec3 at = Vec3.atBottomCenterOf(c).add(0, Math.max(0, st.getCollisionShape(level(), c).max(Direction.Axis.Y)), 0);
            AABB box = getDimensions(Pose.STANDING).makeBoundingBox(at);
            if (level().noCollision(this, box) && !level().noCollision(this, box.move(0, -0.1, 0))) { setPos(at.x, at.y, at.z); return; }
        }
    }

    /** The bed's occupied flag, and the body on its top. */
    private void lieOn(BlockPos bed, boolean occupied) {
        BlockState st = level().getBlockState(bed);
        if (st.getBlock() instanceof BedBlock) level().setBlock(bed, st.setValue(BedBlock.OCCUPIED, occupied), 3);
        setPos(bed.getX() + 0.5, bed.getY() + 0.6875, bed.getZ() + 0.5);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F) : getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    public float getYHeadRot() { return yHeadRot; }
    /** A living body sees with its head. */
    @Override public float getViewYRot(float partialTick) { return yHeadRot; }

    /** Nothing solid between the two pairs of eyes, within 128 blocks. */
    public boolean hasLineOfSight(Entity e) {
        if (e.level() != level() || e.getEyePosition().distanceToSqr(getEyePosition()) > 128 * 128) return false;
        return level().clip(new ClipContext(getEyePosition(), e.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean onClimbable() { return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE); }
    public boolean isFallFlying() { return false; }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        // as the game: a sleeper whose bed is gone wakes
        if (isSleeping() && !(level().getBlockState(sleepingPos).getBlock() instanceof BedBlock)) stopSleeping();
        aiStep();
        if (swinging && ++swingTime >= 6) swinging = false;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        // Hurts on each tick that breath stays below -20, as far as the hurt cooldown lets
        // through; the game resets breath to 0 at -20 and hurts then.
        if (getAirSupply() < -20 && isAlive()) hurt(damageSources().drown(), 2.0F);
        if (!level().isClientSide) tickEffects();
        if (isDeadOrDying()) tickDeath();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        // As the game: a sleeping player lies still, a sleeping mob keeps thinking (and wakes itself).
        if (isDeadOrDying() || isSleeping() && this instanceof Player) { zza = 0; jumping = false; }
        else if (!level().isClientSide) serverAiStep();
        // No jump delay: the game waits 10 ticks between ground jumps while jumping is held.
        if (jumping && (onGround() || isInWater())) {
            if (isInWater()) setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
            else jumpFromGround();
        }
        // a client copy is moved by the server's positions, not by its own travel
        if (!isPassenger() && !level().isClientSide) travel(new Vec3(xxa, yya, zza));
        if (!level().isClientSide && isAlive()) pushEntities();
    }

    /** As the game: living bodies whose boxes overlap shove each other apart a little every tick. */
    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox())) {
            if (!(e instanceof LivingEntity o) || !o.isAlive() || o.isSpectator() || isPassenger() || o.isPassenger()) continue;
            double dx = o.getX() - getX(), dz = o.getZ() - getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
            if (d < 0.01) continue;
            d = Math.sqrt(d);
            double f = Math.min(1, 1 / d) * 0.05 / d;
            setDeltaMovement(getDeltaMovement().add(-dx * f, 0, -dz * f));
            o.setDeltaMovement(o.getDeltaMovement().add(dx * f, 0, dz * f));
        }
    }

    protected void serverAiStep() { }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setZza(float zza) { this.zza = zza; }

    protected void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        // The sprint boost follows the head yaw and shrinks with pitch, through the view vector;
        // the game pushes 0.2 along the body yaw.
        if (isSprinting()) setDeltaMovement(getDeltaMovement().add(getViewVector(1.0F).multiply(0.2, 0, 0.2)));
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** Walk toward the facing at the current speed: ground friction, air or water drag, gravity. */
    public void travel(Vec3 input) {
        boolean water = isInWater();
        // Every ground block counts as the game's ordinary friction 0.6 (0.6 × 0.91 = 0.546), so
        // ice and slime slide no differently.
        float friction = water ? 0.8F : onGround() ? 0.546F : 0.91F;
        float accel = water ? 0.02F : onGround() ? speed : 0.02F;
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 in = input.lengthSqr() > 1 ? input.normalize() : input;
            float s = (float) Math.sin(getYRot() * Math.PI / 180), c = (float) Math.cos(getYRot() * Math.PI / 180);
            setDeltaMovement(getDeltaMovement().add((in.x * c - in.z * s) * accel, 0, (in.z * c + in.x * s) * accel));
        }
        // As the game: on a climbable the body is held within 0.15 a tick sideways and in its fall, and pushing into a wall climbs
        if (onClimbable()) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(Mth.clamp(v.x, -0.15, 0.15), horizontalCollision ? 0.2 : Math.max(v.y, -0.15), Mth.clamp(v.z, -0.15, 0.15));
        }
        move(getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double vy = water ? v.y * 0.8 - 0.02 : (v.y - 0.08) * 0.98;
        setDeltaMovement(v.x * friction, vy, v.z * friction);
    }

    // ---- saving ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Effects, attributes, sleeping position and the hurt and death timers are not saved,
        // unlike the game.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
        absorption = tag.getFloat("AbsorptionAmount");
    }
}
