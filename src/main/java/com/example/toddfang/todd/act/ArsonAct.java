/*
 * Runs Todd through a hidden fire-setting task. Each tick, step() first checks the ways the task
 * can end, then walks him to within five blocks of home. There it picks up to FIRES air spots next
 * to flammable blocks, once, and visits them in order, lighting each after a short wait. The spots
 * list and the lit counter are shared state: lit indexes the next spot and ends the act once it
 * reaches the list size. start() disarms Todd and records the current day on the player's Bond;
 * stop() clears the held flint and steel.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Brucia la casa. Resta nascosto, appicca qualche focolaio intorno e se ne va.
 * Se lo vedi mentre lo fa, ti dà la caccia.
 */
public final class ArsonAct extends Act {

    /**
     * FIRES caps how many spots findSpots keeps; RADIUS is the horizontal half-width of the search
     * box around home.
     */
    public static final int FIRES = 6;
    public static final int RADIUS = 8;
    public static final int PAUSE_DAYS = 4;

    private final ServerPlayer p;
    private final BlockPos home;
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Index into spots of the next fire, and count of spots already handled, including any that
     * were no longer air when reached.
     */
    private int lit;
    /**
     * Countdown in ticks, run only while standing near the current spot. From 0 the first
     * pre-decrement gives -1, so the first fire is set on arrival; after the reset to 12, each
     * later spot is lit on the 12th tick in range.
     */
    private int nextLight;

    public ArsonAct(Todd todd, ServerPlayer p, BlockPos home) {
        super(todd);
        this.p = p;
        this.home = home;
    }

    @Override public boolean hidden() { return true; }

    @Override
    public String describe() {
        return "burns your house at " + home.toShortString()
                + " (" + lit + "/" + spots.size() + ")";
    }

    @Override
    public void start() {
        todd.setArmed(false);
        Bond b = Bond.of(p);
        // Day number is day time over 24000 ticks; for example 50000 gives day 2.
        b.arsonDay = todd.level().getDayTime() / 24000L;
        b.save(p);
    }

    @Override
    protected Mode step() {
        if (!p.isAlive()) return done(Mode.LEAVE, "you died");
        // 2400 ticks is two minutes at 20 ticks per second, counted over the whole act, not only
        // the walk.
        if (age > 2400) return done(Mode.LEAVE, "couldn't reach your house");

        // Se lo vedi da vicino dopo il primo fuoco, ti dà la caccia.
        if (lit > 0 && p.distanceToSqr(todd) < 16 * 16 && todd.hasLineOfSight(p)) {
            // 16 * 16 compares squared distances, so this means within 16 blocks. It returns null
            // because director.go has already replaced this act.
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "home"),
                    "caught setting your house on fire");
            return null;
        }
        // Applies only before spots are chosen; after that, movement is handled per spot and home
        // is no longer the target.
        if (todd.position().distanceToSqr(Vec3.atCenterOf(home)) > 5 * 5 && spots.isEmpty()) {
            todd.legs.goTo(home, Legs.Pace.JOG, 2.0);
            return null;
        }

        if (spots.isEmpty()) {
            // The scan runs once; an empty result ends the act at once.
            spots.addAll(findSpots((ServerLevel) todd.level(), home));
            if (spots.isEmpty()) return done(Mode.LEAVE, "nothing of yours burns");
            todd.manner.hold(new ItemStack(Items.FLINT_AND_STEEL));
        }
        // Also reached after the last spot, since lit then equals the list size.
        if (lit >= spots.size()) return done(Mode.LEAVE, "your house is burning");

        BlockPos at = spots.get(lit);
        // Squared 3 * 3: Todd must be within three blocks of the spot's centre.
        if (todd.position().distanceToSqr(Vec3.atCenterOf(at)) > 3 * 3) {
            todd.legs.goTo(at, Legs.Pace.WALK, 1.5);
            return null;
        }
        todd.legs.stop();
        todd.legs.look(Vec3.atCenterOf(at));
        if (--nextLight > 0) return null;
        nextLight = 12;

        ServerLevel level = (ServerLevel) todd.level();
        // Checked again because the block may have changed since the scan. lit still advances when
        // no fire is set, so the act never stalls on one spot.
        if (level.getBlockState(at).isAir()) {
            level.setBlockAndUpdate(at, BaseFireBlock.getState(level, at));
            level.playSound(null, at, SoundEvents.FLINTANDSTEEL_USE,
                    SoundSource.HOSTILE, 1.0f, 0.9f + todd.getRandom().nextFloat() * 0.2f);
            todd.swing(InteractionHand.MAIN_HAND);
        }
        lit++;
        return null;
    }

    @Override
    public void stop() {
        // Clears the held item whether or not flint and steel was ever given.
        todd.manner.hold(ItemStack.EMPTY);
    }

    // --------------------------------------------------------------

    /**
     * Punti d'aria intorno alla casa, accanto a qualcosa che brucia, dove il
     * fuoco può stare.
     */
    static List<BlockPos> findSpots(ServerLevel level, BlockPos home) {
        // Scans a 17 by 7 by 17 box (2 below to 4 above home), so up to 2023 positions in
        // iteration order; the first acceptable ones win.
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos q : BlockPos.betweenClosed(
                home.offset(-RADIUS, -2, -RADIUS), home.offset(RADIUS, 4, RADIUS))) {
            if (!level.getBlockState(q).isAir()) continue;
            if (!BaseFireBlock.canBePlacedAt(level, q, net.minecraft.core.Direction.NORTH)) continue;
            boolean nextToFuel = false;
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                BlockState n = level.getBlockState(q.relative(d));
                if (n.isFlammable(level, q.relative(d), d.getOpposite())) { nextToFuel = true; break; }
            }
            if (!nextToFuel) continue;
            // betweenClosed reuses one mutable position, so storing q itself would make every kept
            // entry shift as the loop advances.
            BlockPos keep = q.immutable();
            // Focolai ad almeno tre blocchi l'uno dall'altro.
            if (out.stream().anyMatch(o -> o.distSqr(keep) < 9)) continue;
            // A spot is kept only if no earlier one is within squared distance 9: an offset of
            // (2,2,0) gives 8 and is dropped, while (3,0,0) gives 9 and is kept.
            out.add(keep);
            if (out.size() >= FIRES) break;
        }
        return out;
    }
}
