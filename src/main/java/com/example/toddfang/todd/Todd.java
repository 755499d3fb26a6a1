/*
 * Runs one persistent shape-shifting mob whose behaviour lives in part objects, built once in the
 * constructor and ticked in a fixed order from customServerAiStep. Mode, form, bandage, eye glow,
 * eating, armed and veiled flags sit in synced entity data, so the client reads the same values
 * for rendering and hitbox size. Human-form animation actions are sent to clients as entity event
 * bytes, and the client mirrors them to work out when the axe is drawn and in hand. A queue of
 * delayed tasks, keyed on tickCount, lets parts schedule work for later ticks. Mark, camp, mine,
 * stock, hunger, form and knives go into the save tag and are restored in readAdditionalSaveData.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Needs;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Todd: a persistent entity that shifts between human and wolf form. Its
 * behaviour is split across parts ({@link Brain}, {@link Director},
 * {@link Combat}, {@link Knives}, {@link Form}, {@link Veil} and others).
 */
public class Todd extends PathfinderMob implements GeoEntity {

    /** Entity event bytes */
    private static final byte EVENT_ACTION = 0x46;   // followed by Action ordinal
    /**
     * Sits one below EVENT_ACTION, so it never falls inside the action byte range that
     * handleEntityEvent checks.
     */
    private static final byte EVENT_WINK = 0x45;

    // =====================================================================
    //  Enums
    // =====================================================================

    /** Rendered / behavioural form. Never serialised as transforming. */
    public enum Shape { HUMAN, TRANSFORMING, WOLF }

    /** Animation triggers for the {@code human_action} controller.
     *
     *  <p>The ordinal is sent in the entity event byte, so append only. */
    public enum Action {
        /**
         * The combat actions come first: CHOP through THRUST and SWEEP take ordinals 0 to 12. That
         * order matters, because life() compares ordinals.
         */
        CHOP, BASH, KICK, EXECUTE, KNOCK,
        SWING, HURT, THROW,
        SLASH, BACKSLASH, RISING, THRUST, SWEEP,
        /**
         * SHIFT_WEIGHT is the first life() action. Everything from here to the end of the list
         * counts as idle, so a new combat action appended after PLACE would count as idle too.
         */
        SHIFT_WEIGHT, LOOK_AROUND, CHECK_AXE, WARM_HANDS, STRETCH, YAWN, WAVE, OFFER,
        CROUCH_BOB, MINE, PLACE;

        /** Idle and everyday actions, which do not count as a recent action. */
        public boolean life() { return ordinal() >= SHIFT_WEIGHT.ordinal(); }
    }

    // =====================================================================
    //  Synced data
    // =====================================================================

    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BYTE);
    /**
     * Holds a Shape ordinal. formNow clamps it into the three-value range.
     */
    private static final EntityDataAccessor<Byte> DATA_FORM =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_BANDAGED =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_EYES =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_EATING =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BOOLEAN);
    /**
     * Written by syncMode from the mode's armed flag and read by wantsAxe on the client.
     */
    private static final EntityDataAccessor<Boolean> DATA_ARMED =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_VEILED =
            SynchedEntityData.defineId(Todd.class, EntityDataSerializers.BOOLEAN);

    /**
     * Caps how far the head turns from the body: 40 degrees in wolf form, 65 in human form.
     */
    public int getMaxHeadYRot() {
        return isWerewolf() ? 40 : 65;
    }

    // =====================================================================
    //  Parts
    // =====================================================================

    public final Gait gait;
    /**
     * Each part is handed this entity in the constructor. None of them exist until the constructor
     * body has run.
     */
    public final Legs legs;
    public final Mobility mobility;
    public final Director director;
    public final Senses senses;
    public final Brain brain;
    public final Combat combat;
    public final Knives knives;
    public final Form form;
    public final Veil veil;
    public final Manner manner;

    public final Stock stock = new Stock();
    public final Needs needs = new Needs();

    // =====================================================================
    //  The things he remembers and knows to find again
    // =====================================================================

    @Nullable private UUID markId;
    @Nullable public BlockPos camp;          // he knows where this is
    public int campQuarter;
    public long campDay;
    @Nullable public BlockPos mineMouth;
    @Nullable public BlockPos mineFace;
    public int mineDir;
    public int mineSteps;

    // =====================================================================
    //  Generation and the delayed-callback queue
    //
    //  Delayed work is a small list ticked from customServerAiStep.
    // =====================================================================

    private int gen;

    /**
     * Each entry is a two-slot array: the due tick as an Integer, then the Runnable. runLater
     * relies on that order when it casts. The list is never written to the save tag, so pending
     * tasks are lost when the entity unloads.
     */
    private final List<Object[]> later = new ArrayList<>();  // {Integer tickAt, Runnable}

    // =====================================================================
    //  Client-only animation sense
    // =====================================================================

    public float animSpeed;           // smoothed |Δpos| per tick, client side
    /**
     * Grows by each tick's raw horizontal distance and never resets. Only its changes matter to
     * the walk bob.
     */
    public float animPhase;           // accumulated, drives the walk bob
    /** 0..1 smoothed running amount, updated in {@link #tickClientAnim}. */
    public float runBlend;
    /**
     * NaN marks that no position has been seen yet. The first client tick seeds it, so that tick
     * measures no movement.
     */
    private double animX = Double.NaN, animZ;
    /** Client mirror of the last {@code human_action} action and the tick it started. */
    public int actionKind = -1;
    /**
     * Together with actionKind, drives recentAction(): an action counts as recent for 40 ticks
     * from this value.
     */
    public int actionStart;
    /** Tick at which the client last saw the axe wanted again, for the draw clip. */
    public int drawStart = -100;
    /**
     * The previous tick's wantsAxe value. tickClientAnim uses it to play the draw only on a
     * false-to-true change.
     */
    private boolean wasArmed;
    /** Ticks between the start of the draw and the axe being in hand. */
    public static final int DRAW_GRAB = 6;

    // =====================================================================
    //  Animation
    // =====================================================================

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public Todd(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);

        // The cast assumes the navigation made by the superclass is a GroundPathNavigation. Door
        // opening, passing doors and floating are switched on here, before any path is computed.
        GroundPathNavigation nav = (GroundPathNavigation) getNavigation();
        nav.setCanOpenDoors(true);
        nav.setCanPassDoors(true);
        nav.setCanFloat(true);
        setPathfindingMalus(PathType.WATER, 4.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 2.0F);
        // A zero malus makes closed wooden doors cost nothing, so paths go through doors. A -1
        // malus, as for lava and fire damage, makes those nodes impassable.
        setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
        setPathfindingMalus(PathType.LAVA, -1.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        setPathfindingMalus(PathType.DANGER_FIRE, 16.0F);

        setCanPickUpLoot(false);
        setPersistenceRequired();
        xpReward = 30;

        gait = new Gait(this);
        // The Gait part replaces the default move control, so every movement request goes through
        // it.
        moveControl = gait;
        legs = new Legs(this);
        mobility = new Mobility(this);
        director = new Director(this);
        senses = new Senses(this);
        brain = new Brain(this);
        combat = new Combat(this);
        knives = new Knives(this);
        form = new Form(this);
        veil = new Veil(this);
        manner = new Manner(this);

        // Attributes and full health are set only on the server. Human attributes come first, so
        // getMaxHealth returns the human maximum when health is filled. A loaded entity then takes
        // its health back from the save tag.
        if (!level.isClientSide) {
            form.applyHumanAttributes();
            setHealth(getMaxHealth());
            divineData();
        }
    }

    /**
     * Writes the Reauth divine persistent data and tag onto this Todd.
     */
    private void divineData() {
        // Writes a boolean, a one-entry string list and an entity tag under fixed keys. It runs on
        // spawn and again on every load, so the values are always present.
        CompoundTag d = getPersistentData();
        d.putBoolean("reauthdivine:rolled", true);
        ListTag protections = new ListTag();
        protections.add(StringTag.valueOf("reauthdivine:ambushing"));
        d.put("reauthdivine:protections", protections);
        addTag("reauthdivine:hides_itself");
    }

    // =====================================================================
    //  Attributes
    // =====================================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Starting values for human form. A step height of 1.1 lets him walk up full-block rises
        // without jumping.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.FOLLOW_RANGE, 96.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new Todd starts in ROUTINE mode, human form, with every flag off.
        builder.define(DATA_MODE, (byte) Mode.ROUTINE.ordinal());
        builder.define(DATA_FORM, (byte) Shape.HUMAN.ordinal());
        builder.define(DATA_BANDAGED, false);
        builder.define(DATA_EYES, false);
        builder.define(DATA_EATING, false);
        builder.define(DATA_ARMED, false);
        builder.define(DATA_VEILED, false);
    }

    /** No vanilla goals. */
    @Override
    protected void registerGoals() { }

    // =====================================================================
    //  Raw accessors
    // =====================================================================

    public Mode mode() {
        // The stored byte is clamped to a valid ordinal before indexing, so a bad or negative
        // value gives the first or last mode and never throws.
        return Mode.values()[Mth.clamp(entityData.get(DATA_MODE), 0, Mode.values().length - 1)];
    }

    void syncMode(Mode mode) {
        entityData.set(DATA_MODE, (byte) mode.ordinal());
        // Changing mode always overwrites the armed flag with that mode's default, so any earlier
        // setArmed call lasts only until the next mode change.
        setArmed(mode.armed);
    }

    public Shape formNow() {
        // Clamps to 0..2, the three Shape ordinals.
        return Shape.values()[Mth.clamp(entityData.get(DATA_FORM), 0, 2)];
    }

    public void setForm(Shape shape) {
        entityData.set(DATA_FORM, (byte) shape.ordinal());
        // Refreshes the hitbox on the server at once. Clients refresh it in onSyncedDataUpdated
        // when the synced byte arrives.
        refreshDimensions();
    }

    public boolean isWerewolf() { return formNow() == Shape.WOLF; }
    public boolean isTransforming() { return formNow() == Shape.TRANSFORMING; }

    public boolean isBandaged() { return entityData.get(DATA_BANDAGED); }
    public void setBandaged(boolean bandaged) { entityData.set(DATA_BANDAGED, bandaged); }

    public boolean glowEyes() { return entityData.get(DATA_EYES); }
    public void setGlowEyes(boolean glowing) { entityData.set(DATA_EYES, glowing); }

    public boolean isEating() { return entityData.get(DATA_EATING); }
    public void setEating(boolean eating) { entityData.set(DATA_EATING, eating); }

    public void setArmed(boolean armed) { entityData.set(DATA_ARMED, armed); }
    public boolean armed() { return entityData.get(DATA_ARMED); }

    public boolean veiled() { return entityData.get(DATA_VEILED); }
    void setVeiled(boolean veiled) { entityData.set(DATA_VEILED, veiled); }

    // =====================================================================
    //  Who he is watching over
    // =====================================================================

    @Nullable
    public ServerPlayer mark() {
        // Gives null on the client, and when the marked player is offline, dead or spectating.
        // markId itself is kept in all these cases, so the mark comes back when the player
        // returns.
        if (markId == null || !(level() instanceof ServerLevel sl)) return null;
        return sl.getPlayerByUUID(markId) instanceof ServerPlayer sp && sp.isAlive() && !sp.isSpectator() ? sp : null;
    }

    @Nullable public UUID markId() { return markId; }

    public void setMark(@Nullable ServerPlayer player) {
        this.markId = player == null ? null : player.getUUID();
    }

    public int gen() { return gen; }
    public void setGen(int gen) { this.gen = gen; }

    /** Queue a task to run {@code dTicks} ticks from now. */
    public void delayed(int dTicks, Runnable task) {
        // The due tick is absolute. With dTicks of 0 or less, the task runs on the next runLater
        // call.
        later.add(new Object[]{ tickCount + dTicks, task });
    }

    /**
     * He opens a door while hostile or in wolf form, or when nobody is near it.
     */
    public boolean mayOpenDoor(BlockPos door) {
        // Without these conditions he opens a door only when Mobility.someoneNear finds nobody
        // near it.
        return mode().hostile || isWerewolf() || !Mobility.someoneNear(this, door);
    }

    // =====================================================================
    //  Tick
    // =====================================================================

    @Override
    public void tick() {
        super.tick();
        // Client-side animation tracking runs after the normal entity tick, so it sees the updated
        // position.
        if (level().isClientSide) tickClientAnim();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // Delayed tasks run first, so parts ticked later this tick see what they changed.
        runLater();
        // Senses scans every 5 ticks. crouchWatch runs every tick.
        if (tickCount % 5 == 0) senses.tick();
        senses.crouchWatch();
        if (tickCount % 20 == 0) {
            // The brain and hunger run once every 20 ticks. Each call passes 1/60 to needs.tick.
            brain.tick();
            needs.tick(1.0 / 60.0);
        }
        form.tick();
        director.tick();
        veil.tick();
        manner.tick();
        // While mobility is breaking something, tickBreaking returns true and legs do not tick
        // that tick.
        if (!mobility.tickBreaking()) legs.tick();
        combat.tick();
        knives.tick();

        // Keep him afloat while he is walking through water.
        if (isInWater() && getFluidHeight(FluidTags.WATER) > 0.4 && legs.moving()
                && (legs.goal() == null || legs.goal().y > getY() - 1.5)) {
            // The jump is skipped when his walk goal is more than 1.5 blocks below him, so he can
            // go down through water.
            getJumpControl().jump();
        }
    }

    private void runLater() {
        if (later.isEmpty()) return;
        List<Object[]> due = new ArrayList<>();
        // Due tasks are taken out of the list before any of them runs. A task that queues new work
        // therefore adds to the list safely, and that work waits at least until the next tick.
        later.removeIf(e -> {
            if ((int) e[0] <= tickCount) { due.add(e); return true; }
            return false;
        });
        for (Object[] e : due) ((Runnable) e[1]).run();
    }

    // =====================================================================
    //  Client-side animation sense
    // =====================================================================

    /**
     * Tracks his own horizontal movement for the walk and run animations, and
     * starts the draw clip when the axe becomes wanted.
     */
    private void tickClientAnim() {
        if (Double.isNaN(animX)) { animX = getX(); animZ = getZ(); }
        double dx = getX() - animX;
        double dz = getZ() - animZ;
        animX = getX();
        animZ = getZ();

        float speed = (float) Math.sqrt(dx * dx + dz * dz);
        // A jump of more than 1.5 blocks in one tick counts as zero movement, so a teleport does
        // not spike the walk speed or phase.
        if (speed > 1.5F) speed = 0.0F;   // a teleport is not a stride
        // An exponential smoothing step. Moving 0.3 per tick from rest, animSpeed goes 0.105, then
        // about 0.173, then about 0.217, and approaches 0.3.
        animSpeed += (speed - animSpeed) * 0.35F;
        animPhase += speed;

        // Running starts above 0.25 blocks per tick in human form and 0.19 in wolf form, or at any
        // time while sprinting. runBlend eases toward 1 or 0 by 15 % of the gap each tick.
        boolean running = isSprinting() || animSpeed > (isWerewolf() ? 0.19F : 0.25F);
        runBlend += ((running ? 1.0F : 0.0F) - runBlend) * 0.15F;

        boolean armedNow = wantsAxe();
        // The draw clip plays only when the axe becomes wanted, outside a recent action, in human
        // form. drawStart is set here, and axeInHand counts from it.
        if (armedNow && !wasArmed && !recentAction() && !isWerewolf()) {
            drawStart = tickCount;
            triggerAnim("human_action", "draw");
        }
        wasArmed = armedNow;

    }

    /** The axe belongs in his hand, unless combat has lowered the axe hand. */
    public boolean wantsAxe() {
        // Read on the client as well: armed() comes from synced data, and recentAction() from the
        // mirrored action fields.
        return (armed() || recentAction()) && !combat.axeHandDown();
    }

    /**
     * An action started within the last 40 ticks.
     */
    private boolean recentAction() {
        // actionKind stays -1 until the first counted action arrives. SWING, HURT, KNOCK and life
        // actions never set it.
        return actionKind >= 0 && tickCount - actionStart < 40;
    }

    /** Has out the axe. */
    public boolean axeInHand() {
        // DRAW_GRAB ticks after the draw starts the axe counts as held. With drawStart set at tick
        // 100, that is from tick 106.
        return wantsAxe() && tickCount - drawStart >= DRAW_GRAB;
    }

    // =====================================================================
    //  Authored animation actions
    //
    //  Broadcast as entity events and played on the client.
    // =====================================================================

    public void playAction(Action action) {
        if (isWerewolf()) return;
        // The event byte is EVENT_ACTION plus the ordinal, so CHOP is sent as 0x46 and KICK as
        // 0x48. Nothing is sent in wolf form.
        level().broadcastEntityEvent(this, (byte) (EVENT_ACTION + action.ordinal()));
    }

    @Override
    public void handleEntityEvent(byte event) {
        // A wink lasts 24 ticks of the client's own tickCount.
        if (event == EVENT_WINK) { winkUntil = tickCount + 24; return; }
        // Only bytes from EVENT_ACTION up to EVENT_ACTION plus the number of actions are treated
        // as actions. Any other byte goes to the superclass.
        if (event >= EVENT_ACTION && event < EVENT_ACTION + Action.values().length) {
            Action a = Action.values()[event - EVENT_ACTION];
            // Light reactions and idle actions still play their animation but do not restart the
            // recent-action window, so they never make the axe wanted.
            if (a != Action.SWING && a != Action.HURT
                    && a != Action.KNOCK && !a.life()) {
                actionKind = a.ordinal();
                actionStart = tickCount;
            }
            // The animation name is the lower-case enum name, so each action needs a matching
            // trigger in the human_action controller.
            triggerAnim("human_action", a.name().toLowerCase(Locale.ROOT));
            return;
        }
        super.handleEntityEvent(event);
    }

    @Override
    public void swing(InteractionHand hand, boolean sendPacket) {
        super.swing(hand, sendPacket);
        // Every server-side swing also plays the SWING action. playAction does nothing in wolf
        // form.
        if (!level().isClientSide) playAction(Action.SWING);
    }

    /** Broadcasts a wink to clients while in human form. */
    public void wink() {
        if (level().isClientSide || isWerewolf()) return;
        level().broadcastEntityEvent(this, EVENT_WINK);
    }

    /**
     * Compared against the client's tickCount. It is false until a wink event arrives, because
     * winkUntil starts at -1.
     */
    public boolean winking() { return tickCount < winkUntil; }

    private int winkUntil = -1;

    public void triggerWolfAnim(String stateName) {
        // Triggered only from the server side. Client-side calls do nothing.
        if (!level().isClientSide) triggerAnim("wolf", stateName);
    }

    // =====================================================================
    //  Hurt / death
    // =====================================================================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) return super.hurt(source, amount);

        // During a scene only damage that bypasses invulnerability gets through.
        if (mode() == Mode.SCENE && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return false;
        // During the transformation he takes a quarter of the damage: a 12-point hit lands as 3.
        if (isTransforming()) amount *= 0.25F;

        boolean result = super.hurt(source, amount);
        // The reactions below run only when the hit landed and he survived it. They drop the veil,
        // play the hurt animation and, for a non-creative player attacker, note the player and
        // respond.
        if (result && isAlive()) {
            veil.drop();
            playAction(Action.HURT);
            if (isWerewolf()) triggerWolfAnim("hurt");
            if (source.getEntity() instanceof ServerPlayer sp && !sp.isCreative()) {
                senses.spotted(sp);
                onAttackedBy(sp);
            }
        }
        return result;
    }

    private void onAttackedBy(ServerPlayer attacker) {
        Bond.observe(attacker, Theory.Evidence.ATTACKED_ME);
        // An attacker Authority avoids makes him flee, whatever mode he is in, SCENE included.
        if (Authority.avoids(this, attacker)) {
            director.go(Mode.FLEE, new FleeAct(this, attacker), "hit by an Authority");
            return;
        }

        Mode m = mode();
        // These modes are never interrupted by a counter-hunt. The attack is still recorded as
        // evidence above.
        if (m == Mode.HUNT || m == Mode.TRANSFORM || m == Mode.FLEE || m == Mode.SCENE) return;
        // Otherwise he turns on whoever hit him.
        setMark(attacker);
        director.go(Mode.HUNT, new HuntAct(this, attacker, "self"),
                "hit by " + attacker.getName().getString());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Every melee hit is routed through Combat, which may call superHurtTarget for the plain
        // vanilla hit.
        return combat.hit(target);
    }

    /** The raw swing, for {@link Combat} (which must not recurse into itself). */
    boolean superHurtTarget(Entity target) {
        return super.doHurtTarget(target);
    }

    @Override
    public void die(DamageSource source) {
        // Form may let him survive a fatal blow.
        if (!level().isClientSide && form.trySurvive(source)) {
            return;
        }
        super.die(source);
        if (!level().isClientSide) {
            // Called after the vanilla death handling, and only on the server.
            form.died(source);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitByPlayer) {
        super.dropCustomDeathLoot(level, source, recentlyHitByPlayer);
        // Always drops the axe, plus one knife for each knife he still holds at death.
        spawnAtLocation(new ItemStack(ToddItems.TODD_AXE.get()));
        for (int i = 0; i < knives.count(); i++) {
            spawnAtLocation(new ItemStack(ToddItems.TODD_KNIFE.get()));
        }
    }

    /**
     * The first three blocks of a fall do no damage.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Three blocks are taken off the fall distance before the vanilla damage step: a 5-block
        // fall counts as 2, and any fall of 3 or less counts as 0.
        return super.causeFallDamage(Math.max(0.0F, fallDistance - 3.0F), multiplier, source);
    }

    @Override
    public boolean canBeLeashed() { return false; }

    /**
     * A living Todd unloaded with its chunk is stashed by {@link Arrival}.
     */
    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // Only a Todd unloaded along with its chunk with health left is stashed, once he has left
        // the level (isAlive() is already false here). Killed or discarded ones are not.
        if (!level().isClientSide && getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK
                && getHealth() > 0) Arrival.stash(this);
    }

    /**
     * Together with setPersistenceRequired in the constructor, these keep him from despawning for
     * distance or in peaceful.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }

    // =====================================================================
    //  Interaction
    // =====================================================================

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide || !(player instanceof ServerPlayer sp)) {
            // On the client this gives success. On the server it is reached only by a player that
            // is not a ServerPlayer, and gives CONSUME.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // The tie is checked first, before any conversation can start.
        if (player.getItemInHand(hand).is(ToddItems.KATYA_TIE.get())) {
            Conversation.giveKatyaTie(this, sp, hand);
            return InteractionResult.CONSUME;
        }
        if (brain.mayTalkOnClick(sp)) {
            setMark(sp);
            director.go(Mode.TALK, new TalkAct(this, sp, null), "you talked to him");
        }
        // The click is consumed even when the brain declines to talk, so the player's held item is
        // not used on him.
        return InteractionResult.CONSUME;
    }

    // =====================================================================
    //  Presentation
    // =====================================================================

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // In wolf form the hitbox is always WOLF_SIZE, 1.10 wide and 2.60 tall, whatever the pose.
        return isWerewolf() ? WOLF_SIZE : super.getDefaultDimensions(pose);
    }

    /** Hitbox in wolf form. */
    public static final EntityDimensions WOLF_SIZE = EntityDimensions.scalable(1.10F, 2.60F);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn of form changes only through this synced-data callback, so the hitbox is
        // refreshed here as well as in setForm.
        if (DATA_FORM.equals(key)) refreshDimensions();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isWerewolf() ? SoundEvents.WOLF_HURT : SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return isWerewolf() ? SoundEvents.WOLF_DEATH : SoundEvents.PLAYER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // While he is sneaking, steps make no sound.
        if (!isShiftKeyDown()) super.playStepSound(pos, state);
    }

    // =====================================================================
    //  Persistence
    // =====================================================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Mark, camp and mine positions are written only when set, and BlockPos values are packed
        // into longs. readAdditionalSaveData uses the key's presence to restore null.
        if (markId != null) tag.putUUID("Mark", markId);
        if (camp != null) tag.putLong("Camp", camp.asLong());
        tag.putInt("CampQuarter", campQuarter);
        tag.putLong("CampDay", campDay);
        tag.put("Stock", stock.save());
        tag.putDouble("Hunger", needs.value());
        if (mineMouth != null) tag.putLong("MineMouth", mineMouth.asLong());
        if (mineFace != null) tag.putLong("MineFace", mineFace.asLong());
        tag.putInt("MineDir", mineDir);
        tag.putInt("MineSteps", mineSteps);
        tag.putInt("Gen", gen);
        // Writes the current form ordinal. A saved TRANSFORMING value is mapped to HUMAN when
        // loaded.
        tag.putByte("Form", (byte) formNow().ordinal());
        tag.putBoolean("Bandaged", isBandaged());
        knives.save(tag);
        form.save(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing numeric keys read back as 0, so an older tag without mine or camp data gets zero
        // direction, steps, quarter and day.
        markId = tag.hasUUID("Mark") ? tag.getUUID("Mark") : null;
        camp = tag.contains("Camp") ? BlockPos.of(tag.getLong("Camp")) : null;
        campQuarter = tag.getInt("CampQuarter");
        campDay = tag.getLong("CampDay");
        stock.load(tag.getCompound("Stock"));
        needs.set(tag.getDouble("Hunger"));
        mineMouth = tag.contains("MineMouth") ? BlockPos.of(tag.getLong("MineMouth")) : null;
        mineFace = tag.contains("MineFace") ? BlockPos.of(tag.getLong("MineFace")) : null;
        mineDir = tag.getInt("MineDir");
        mineSteps = tag.getInt("MineSteps");
        // Re-applies the fixed persistent data and tag on every load, so they are present even if
        // the saved data lacked them.
        divineData();
        gen = tag.getInt("Gen");
        // Only WOLF survives a reload. HUMAN and TRANSFORMING both load as HUMAN, and the clamp
        // guards against an out-of-range byte.
        setForm(Shape.values()[Mth.clamp(tag.getByte("Form"), 0, 2)] == Shape.WOLF ? Shape.WOLF : Shape.HUMAN);
        setBandaged(tag.getBoolean("Bandaged"));
        knives.load(tag);
        form.load(tag);
        // Wolf attributes are put back after form.load, because the constructor applied human
        // attributes before the tag was read.
        if (isWerewolf()) form.applyWolfAttributes();
    }

    // =====================================================================
    //  Animations
    // =====================================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // Controller setup lives in ToddAnimations. The controller names used here, human_action
        // and wolf, must match what it registers.
        ToddAnimations.register(this, registrar);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache made when the field was initialised.
        return this.geoCache;
    }

    // =====================================================================
    //  Helpers used across parts
    // =====================================================================

    /**
     * Whether the player is looking at him within {@code degrees} of the view
     * direction and has line of sight to him.
     */
    public boolean seenBy(Player player, double degrees) {
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 toUs = getEyePosition().subtract(player.getEyePosition());
        double d = toUs.length();
        // When the two eye positions are almost the same point, there is no direction to test, and
        // it counts as seen.
        if (d < 1.0E-3) return true;

        // Compares the cosine of the angle against the threshold. With degrees of 30 the threshold
        // is about 0.866, so he must be within 30 degrees of the player's view direction, and line
        // of sight must also hold.
        return look.dot(toUs.scale(1.0 / d)) > Math.cos(Math.toRadians(degrees))
                && player.hasLineOfSight(this);
    }

    public static boolean isTodd(Entity e) {
        // Matches the exact registered entity type and gives false for null.
        return e != null && e.getType() == ToddRegistry.TODD.get();
    }
}
