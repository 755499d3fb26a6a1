/*
 * Keeps Todd's knife reserve and turns a throw decision into a delayed release. tryThrow or
 * throwSleep records the target, starts the seven-tick wind-up and plays the throw pose; tick
 * counts the wind-up down, and release then spawns a KnifeEntity led toward where the target will
 * be. tick also refills the reserve after 900 ticks outside the hunt, and only the count is saved.
 */
package com.example.toddfang.todd;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Todd's knives: the reserve of {@link #MAX}, the re-craft timer, opportunistic throws at 7-18 blocks,
 * the wind-up before each release and the sleep shot. Projectile physics live in {@link KnifeEntity}.
 */
public final class Knives {

    /**
     * Reserve size; also the count used when a save has no knife key.
     */
    public static int MAX = 5;
    /** Ticks between the throw pose and the release of the knife. */
    public static final int WINDUP = 7;

    /** Ticks outside the hunt that refill the reserve. */
    private static final int RECRAFT_TICKS = 900;

    private final Todd todd;
    private int count = MAX;
    private int recraft;
    /**
     * Ticks before another opportunistic throw; the sleep shot ignores it but still sets it.
     */
    private int cooldown;
    /**
     * Ticks left until release; any non-zero value blocks a new throw.
     */
    private int windup;
    /** Who the current throw is for. */
    @Nullable private LivingEntity aim;
    private boolean sleepShot;
    private Vec3 aimFrom = Vec3.ZERO; // target position when the wind-up began, used to estimate its motion

    Knives(Todd todd) {
        this.todd = todd;
    }

    public int count() {
        return count;
    }

    void tick() {
        if (cooldown > 0) cooldown--;
        // The release fires on the tick the wind-up reaches zero, 7 ticks after the throw began.
        if (windup > 0 && --windup == 0) release();
        // The reserve refills only while Todd is not hunting.
        if (count < MAX && todd.mode() != Mode.HUNT && ++recraft >= RECRAFT_TICKS) {
            count = MAX;
            recraft = 0;
        }
    }

    /**
     * Opportunistic throw: only with knives left, no cooldown or wind-up running, from 7-18 blocks,
     * and with a 1 in 30 chance per call. The wolf doesn't throw.
     */
    public boolean tryThrow(LivingEntity target, double dist) {
        if (todd.combat.knifeHandDown()) return false;
        if (todd.isWerewolf() || count <= 0 || cooldown > 0 || windup > 0) return false;
        if (dist < 7 || dist > 18) return false;
        // With a target held in range, this roll gives a throw about once per 30 calls on average.
        if (todd.getRandom().nextInt(30) != 0) return false; // not a throw on every tick in range
        aim = target;
        aimFrom = target.position();
        sleepShot = false;
        windup = WINDUP;
        // 50 to 89 ticks before the next opportunistic throw.
        cooldown = 50 + todd.getRandom().nextInt(40);
        // Any throw restarts the refill wait.
        recraft = 0;
        todd.playAction(Todd.Action.THROW);
        return true;
    }

    /** The sleep shot: a deliberate throw that ignores the throw cooldown and distance. */
    public boolean throwSleep(LivingEntity target) {
        if (todd.combat.knifeHandDown() || todd.isWerewolf() || count <= 0 || windup > 0) return false;
        aim = target;
        aimFrom = target.position();
        sleepShot = true;
        windup = WINDUP;
        cooldown = 60;
        recraft = 0;
        todd.playAction(Todd.Action.THROW);
        return true;
    }

    /** Wind-up over: throws the knife at the target, leading its motion, if it is still visible. */
    private void release() {
        LivingEntity t = aim;
        aim = null;
        // The target is checked at release, not at the start; a lost target keeps its knife, since
        // count drops only after a spawn.
        if (t == null || !t.isAlive() || !todd.hasLineOfSight(t)) return;
        KnifeEntity knife = new KnifeEntity(todd.level(), todd);
        float speed = 2.2F;
        // Horizontal motion per tick over the wind-up, capped at one block.
        Vec3 away = t.position().subtract(todd.position());
        // Target displacement over the 7-tick wind-up divided by 7, with Y dropped; more than one
        // block per tick, such as a teleport, counts as no motion.
        Vec3 mv = t.position().subtract(aimFrom).multiply(1D / WINDUP, 0, 1D / WINDUP);
        if (mv.lengthSqr() > 1D) mv = Vec3.ZERO;
        // Fleeing means per-tick motion away from Todd above 0.08 blocks: a target 10 blocks east
        // that moved 1.4 east gives 0.2 times 10, which is 2, against 0.08 times 10, which is 0.8.
        boolean fleeing = !sleepShot && away.lengthSqr() > 1e-4D
                && mv.x * away.x + mv.z * away.z > 0.08D * Math.sqrt(away.x * away.x + away.z * away.z);
        Vec3 at = sleepShot ? t.position().add(0, t.getBbHeight() * 0.78D, 0)
                : fleeing ? t.position().add(0, t.getBbHeight() * 0.3D, 0) // a fleeing target is hit in the legs
                : t.getEyePosition().subtract(0, 0.05D, 0);
        knife.sleep = sleepShot;
        knife.legs = fleeing;
        sleepShot = false;
        // Lead: flight ticks are distance over 2.2, so 11 blocks gives 5 ticks and the aim point
        // moves by five ticks of target motion.
        double flight = at.distanceTo(knife.position()) / speed;
        at = at.add(mv.multiply(flight, 0, flight));
        Vec3 delta = at.subtract(knife.position());
        double horiz = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        knife.setAim(t);
        // Raising Y by a tenth of the horizontal distance (1 block at 10) offsets the drop; 2 is
        // the spread.
        knife.shoot(delta.x, delta.y + horiz * 0.1D, delta.z, speed, 2F); // slight upward arc against the drop
        todd.level().addFreshEntity(knife);
        todd.level().playSound(null, todd.getX(), todd.getY(), todd.getZ(),
                SoundEvents.TRIDENT_THROW, SoundSource.HOSTILE, 0.8F, 1.3F);
        count--;
    }

    void save(CompoundTag tag) {
        // Only the count persists; cooldown, wind-up and refill progress start from zero after a
        // load.
        tag.putByte("ToddKnives", (byte) count);
    }

    void load(CompoundTag tag) {
        // A save without the key starts with a full reserve.
        count = tag.contains("ToddKnives") ? tag.getByte("ToddKnives") : MAX;
    }
}
