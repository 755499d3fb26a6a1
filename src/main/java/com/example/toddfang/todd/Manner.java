/*
 * Runs Todd's idle habits each tick: it completes a delayed main-hand swap started by hold(),
 * wears grass near camp into path during ROUTINE, and plays timed gestures in calm modes while she
 * stands still. eyeContact and crouchBack are called in response to a player. They use Bond
 * suspicion and phase to vary how long she holds a gaze and whether she answers a crouch, and they
 * pass gaze targets to Legs.look. wearPath needs her to be moving, while gestures need her to be
 * still.
 */
package com.example.toddfang.todd;

import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Habits: idle gestures, eye contact, delayed item swaps, crouch answers and
 * worn paths near camp.
 */
public final class Manner {

    private final Todd todd;

    /**
     * The first gesture waits 200 ticks.
     */
    private int nextGesture = 200;
    private int gazeFlip;
    private int bobReadyAt;
    // Eye contact state: whether she's looking away, and where.
    private boolean lookingAway;
    private Vec3 aside = Vec3.ZERO;
    // Item to put in her main hand once swapAt is reached.
    @Nullable private ItemStack pending;
    private int swapAt;
    // one stretch per dawn, one yawn per dusk
    private long stretchedDay = -1;
    private long yawnedDay = -1;
    // Step counts per grass block near camp; enough steps wear it into a path.
    private final Map<Long, Integer> steps = new HashMap<>();

    Manner(Todd todd) { this.todd = todd; }

    void tick() {
        if (pending != null && todd.tickCount >= swapAt) {
            todd.setItemSlot(EquipmentSlot.MAINHAND, pending);
            pending = null;
        }
        Mode m = todd.mode();
        // Runs before the idle checks below, since wearing a path requires her to be walking.
        if (m == Mode.ROUTINE && todd.tickCount % 10 == 0) wearPath();
        if (!(m == Mode.ROUTINE || m == Mode.WATCH || m == Mode.INTERCEPT)) return;
        // Gestures only while idle and standing still.
        if (todd.isWerewolf() || todd.isSleeping() || todd.isEating() || todd.legs.moving() || todd.mobility.digging()) return;

        if (--nextGesture > 0) return;
        // The next gesture comes 120 to 419 ticks later.
        nextGesture = 120 + todd.getRandom().nextInt(300); // ~6–21s between gestures

        // Stretch once at dawn, yawn once at dusk; otherwise a random idle gesture.
        long time = todd.level().getDayTime() % 24000;
        long day = todd.level().getDayTime() / 24000;
        if (time < 2000 && stretchedDay != day) {
            stretchedDay = day;
            todd.playAction(Todd.Action.STRETCH);
        } else if (time > 11500 && time < 14000 && yawnedDay != day) {
            yawnedDay = day;
            todd.playAction(Todd.Action.YAWN);
        } else
            todd.playAction(todd.senses.heard ? Todd.Action.LOOK_AROUND
                    : todd.getRandom().nextFloat() < 0.65f ? Todd.Action.SHIFT_WEIGHT : Todd.Action.CHECK_AXE);
    }

    /**
     * Near camp, grass she keeps walking on wears into a dirt path.
     */
    private void wearPath() {
        if (todd.camp == null || !todd.legs.moving() || !todd.onGround()
                || !todd.blockPosition().closerThan(todd.camp, 40)) return;
        BlockPos under = todd.blockPosition().below();
        Level level = todd.level();
        if (!level.getBlockState(under).is(Blocks.GRASS_BLOCK) || !level.getBlockState(under.above()).isAir())
            return;
        // Counts 10-tick samples of her standing over the block, not single steps; the sixth
        // sample turns it into a dirt path. Flag 3 updates neighbours and sends the change to
        // clients.
        if (steps.merge(under.asLong(), 1, Integer::sum) >= 6) {
            steps.remove(under.asLong());
            level.setBlock(under, Blocks.DIRT_PATH.defaultBlockState(), 3);
        }
        if (steps.size() > 2000) steps.clear(); // bounded; a lost trail just starts over
    }

    /**
     * Swap the main-hand item: empty the hand now, equip the new item a few ticks later.
     */
    public void hold(ItemStack s) {
        // Compares against a pending item first, so repeating hold() with the same item does not
        // restart the delay.
        ItemStack cur = pending != null ? pending : todd.getMainHandItem();
        if (ItemStack.isSameItem(s, cur)) return;
        todd.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // An empty stack leaves the hand empty with nothing pending.
        pending = s.isEmpty() ? null : s;
        swapAt = todd.tickCount + 6;
    }

    /**
     * Alternate between looking at the player and glancing aside. The more she
     * suspects the player, the longer she holds the gaze; at high suspicion she
     * stops looking away.
     */
    public void eyeContact(Player p) {
        if (todd.tickCount >= gazeFlip) {
            // Non-server players give zero suspicion.
            double doubt = p instanceof ServerPlayer sp ? Bond.of(sp).theory.suspicion() / 100.0 : 0.0;
            // She only turns away after a spell of looking at the player, and never when doubt is
            // 0.7 or more.
            boolean turnAway = !lookingAway && doubt < 0.7;
            lookingAway = turnAway;
            if (turnAway) {
                Vec3 to = p.position().subtract(todd.position()).multiply(1, 0, 1);
                double side = todd.getRandom().nextBoolean() ? 1.2 : -1.2;
                // The aside point is 2.5 blocks toward the player, then 1.2 blocks to a random
                // side along the perpendicular (-z, x).
                aside = todd.position().add(to.normalize().scale(2.5))
                        .add(-to.normalize().z * side, 0, to.normalize().x * side);
                // She looks away for 15 to 39 ticks.
                gazeFlip = todd.tickCount + 15 + todd.getRandom().nextInt(25);
            } else {
                // She holds the gaze for 50 to 119 ticks plus 120 × doubt; for example, doubt 0.5
                // adds 60 ticks.
                gazeFlip = todd.tickCount + 50 + todd.getRandom().nextInt(70) + (int) (120 * doubt);
            }
        }
        // Legs clears look targets after each aim, so this must be called every tick to keep the
        // gaze.
        if (lookingAway) todd.legs.look(aside);
        else todd.legs.look(p);
    }

    /**
     * Maybe answer a player's crouch with a crouch bob, with a chance set by the
     * bond's phase. Rate-limited.
     */
    void crouchBack(ServerPlayer p) {
        if (todd.tickCount < bobReadyAt) return;
        // The cooldown starts before the roll, so an unanswered crouch still blocks answers for 80
        // ticks.
        bobReadyAt = todd.tickCount + 80;
        Bond b = Bond.of(p);
        ServerLevel level = (ServerLevel) todd.level();
        boolean answers = Loop.script(level, Loop.key("crouch"),
                b.nextSaid("crouch")).chance(answerChance(b.intent.phase(), b.episodes.raw()));
        // The bond is saved whether or not she answers, keeping the nextSaid update.
        b.save(p);
        if (answers) {
            // The bob fires 12 ticks later and is skipped if she has turned hostile by then.
            todd.delayed(12, () -> { if (!todd.mode().hostile) todd.playAction(Todd.Action.CROUCH_BOB); });
        }
        // record the crouch as evidence, rate-limited
        if (todd.senses.ready("crouch", 1200)) Bond.observe(p, Theory.Evidence.FRIENDLY_CROUCH);
    }

    /** The phase-keyed chance she answers a crouch; none when raw. */
    public static double answerChance(Intent.Phase phase, boolean raw) {
        if (raw) return 0;
        return switch (phase) {
            case FRIEND -> 0.65;
            case WARY -> 0.35;
            case LETHAL -> 0.20;
        };
    }
}
