/*
 * Plays a visit to the player's home in one of three variants chosen by Kind. start finds a door,
 * either one already blocking Todd's path or one near the home. It then splits the door's two
 * sides into an outside knocking spot and an inside waiting spot. step routes to knocking or
 * waiting and caps every visit at 3600 steps. Knocking leads to a doorstep talk, a quiet exit or
 * giving up. Waiting inside can turn into a sleep ambush, a hunt or a kill from behind.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Todd viene a trovarti e bussa alla porta di casa tua. Quello che succede
 * dopo dipende dal tipo di visita: apri e ci parli, bussa e se ne va, o ti
 * aspetta dentro. Dopo un po' se ne va da solo.
 */
public final class VisitAct extends Act {

    public enum Kind { KNOCK_AND_TALK, KNOCK_ONLY, WAIT_INSIDE }

    private final ServerPlayer player;
    private final Kind kind;

    @Nullable private BlockPos door;
    @Nullable private BlockPos outside;   // dove sta chi ha bussato
    @Nullable private BlockPos inside;    // dove si apposta chi aspetta
    /**
     * Knock rounds done so far, at most 4.
     */
    private int knocks;
    /**
     * knockedAt starts at -1000 so the first 70-step gap is already met. waited counts steps spent
     * at the hiding spot.
     */
    private int knockedAt = -1_000, waited;

    public VisitAct(Todd todd, ServerPlayer player, Kind kind) {
        super(todd);
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        Bond b = Bond.of(player);
        BlockPos home = b.home != null ? b.home : player.blockPosition();
        // A door already in his path takes priority over searching.
        door = todd.legs.doorInTheWay != null ? todd.legs.doorInTheWay : findDoor(home);
        // outside and inside stay null, which step() treats the same as having no door.
        if (door == null) return; // niente porta: vedi step()

        BlockState st = todd.level().getBlockState(door);
        // Blocks without a FACING property fall back to NORTH.
        Direction f = st.hasProperty(DoorBlock.FACING)
                ? st.getValue(DoorBlock.FACING) : Direction.NORTH;
        // Il lato all'aperto (o piu' lontano da casa) e' fuori:
        // fuori si bussa, dentro si aspetta.
        BlockPos a = door.relative(f), bSide = door.relative(f.getOpposite());
        // Side a counts as outside if the block above it sees the sky or it lies farther from
        // home. For example, with home to the south, the north neighbour is farther and becomes
        // outside.
        boolean outIsA = todd.level().canSeeSky(a.above()) || a.distSqr(home) > bSide.distSqr(home);
        outside = outIsA ? a : bSide;
        inside = outIsA ? bSide : a;
    }

    @Nullable
    private BlockPos findDoor(BlockPos home) {
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        // Searches a 25 by 7 by 25 box around home. Only lower halves count, so each door is seen
        // once; the one nearest Todd wins, and the first found wins a tie.
        for (BlockPos p : BlockPos.betweenClosed(home.offset(-12, -3, -12), home.offset(12, 3, 12))) {
            BlockState st = todd.level().getBlockState(p);
            if (st.is(BlockTags.WOODEN_DOORS) && st.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                double d = p.distSqr(todd.blockPosition());
                // immutable() is required because betweenClosed reuses one mutable position.
                if (d < bd) { bd = d; best = p.immutable(); }
            }
        }
        return best;
    }

    @Override
    protected Mode step() {
        if (!player.isAlive()) return done(Mode.ROUTINE, "gone");
        if (door == null || outside == null) {
            // Niente porta trovabile: si presenta e basta, da vicino.
            if (kind == Kind.KNOCK_AND_TALK) {
                todd.director.go(Mode.APPROACH, new ApproachAct(todd, player), "no door: he just comes");
                return null;
            }
            return done(Mode.ROUTINE, "can't find the door");
        }
        // 3600 steps caps every kind of visit.
        if (age > 20 * 180) return done(Mode.LEAVE, "visit over"); // mai appeso all'infinito

        return kind == Kind.WAIT_INSIDE ? waitInside() : knock();
    }

    private Mode knock() {
        BlockState st = todd.level().getBlockState(door);
        // The instanceof check keeps getValue off a block that is no longer a door.
        boolean open = st.getBlock() instanceof DoorBlock && st.getValue(DoorBlock.OPEN);
        Vec3 spot = Vec3.atBottomCenterOf(outside);

        // The distance is squared, so he counts as arrived within about 1.58 blocks of the spot.
        if (todd.position().distanceToSqr(spot) > 2.5) {
            // Se la porta si apre mentre si avvicina, di solito si fa vedere.
            if (open && kind == Kind.KNOCK_AND_TALK && todd.distanceTo(player) < 8) {
                return talk();
            }
            todd.legs.goTo(outside, Legs.Pace.WALK, 1.0);
            return null;
        }
        todd.legs.stop();
        todd.legs.look(Vec3.atCenterOf(door));

        if (open) {
            if (kind == Kind.KNOCK_ONLY) return done(Mode.LEAVE, "you opened: nobody there");
            if (todd.distanceTo(player) < 8) return talk();
        }
        // Solo bussare: dopo un paio di volte molla e se ne va.
        if (kind == Kind.KNOCK_ONLY && knocks >= 2 && age - knockedAt > 30) {
            Talk.bark(todd, player, "knock.gone");
            return done(Mode.LEAVE, "knocked, leaving");
        }
        // Bussa: animazione, poi 3 colpi.
        if (knocks < 4 && age - knockedAt > 70) {
            knocks++;
            knockedAt = age;
            todd.playAction(Todd.Action.KNOCK);
            for (int i = 0; i < 3; i++) {
                todd.delayed(6 + i * 5, () -> todd.level().playSound(null, door,
                        SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 1.2f, 0.85f));
            }
        }
        // After the fourth round he waits more than 100 steps before leaving.
        if (knocks >= 4 && age - knockedAt > 100) return done(Mode.LEAVE, "nobody opened");
        return null;
    }

    /** Hai aperto: parte la conversazione sulla porta. */
    private Mode talk() {
        Bond b = Bond.of(player);
        // The flag is saved before talking, so only the first opened visit starts at door.found.
        boolean first = !b.flag("visited");
        b.setFlag("visited", true);
        b.save(player);
        todd.director.go(Mode.TALK, new TalkAct(todd, player, first ? "door.found" : "door"),
                first ? "you opened: the first visit" : "you opened");
        return null;
    }

    /** Si apposta dentro casa e aspetta che torni o che ti addormenti. */
    private Mode waitInside() {
        double d = todd.distanceTo(player);
        if (inside == null) return done(Mode.LEAVE, "no inside found");

        // Prima va al punto nascosto, ma solo se sei abbastanza lontano.
        if (waited == 0 && todd.position().distanceToSqr(Vec3.atBottomCenterOf(hideSpot())) > 0.8 * 0.8) {
            // While the player is within 12 blocks he holds back, giving up once age passes 1200.
            if (d < 12) { todd.legs.stop(); return age > 1200 ? done(Mode.LEAVE, "you never left") : null; }
            todd.legs.goTo(hideSpot(), Legs.Pace.WALK, 0.8);
            return null;
        }
        // Post-increment, so the door is closed only on the first step at the spot; after that,
        // waited counts the steps spent there.
        if (waited++ == 0) {
            // Chiude la porta dietro di se'.
            BlockState st = todd.level().getBlockState(door);
            if (st.getBlock() instanceof DoorBlock db && st.getValue(DoorBlock.OPEN))
                db.setOpen(todd, todd.level(), st, door, false);
        }
        todd.legs.stop();
        todd.legs.crouch(true);
        todd.legs.look(Vec3.atCenterOf(door));

        // Order matters: sleep wins over being seen, and being seen wins over the close-range
        // checks.
        if (player.isSleeping()) {
            todd.director.go(Mode.AMBUSH, new SleepAct(todd, player), "he was inside: you went to sleep");
            return null;
        }
        if (todd.senses.seenByMark && d < 12) {
            Talk.bark(todd, player, "home.ambush.seen");
            todd.director.go(Mode.HUNT, new HuntAct(todd, player, "home"), "you saw him inside");
            return null;
        }
        // Colti di sorpresa da dietro: agguato casalingo, vantaggio pieno.
        if (d < 3.2 && Spots.behind(player, todd.position(), 70)) {
            todd.setArmed(true);
            todd.combat.executeFromBehind(player);
            Talk.bark(todd, player, "kill");
            return done(Mode.LEAVE, "home ambush succeeded");
        }
        if (d < 3.2) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, player, "home"), "you came in and saw him");
            return null;
        }
        return waited > 20 * 180 ? done(Mode.LEAVE, "tired of waiting inside") : null;
    }

    /** Punto interno nascosto: accanto al punto interno, al coperto. */
    private BlockPos hideSpot() {
        ServerLevel level = (ServerLevel) todd.level();
        // Direction from the door to the inside spot. The sides tried are perpendicular to it,
        // clockwise first.
        Direction in = Direction.getNearest(inside.getX() - door.getX(), 0,
                inside.getZ() - door.getZ());
        for (Direction side : new Direction[]{in.getClockWise(), in.getCounterClockWise()}) {
            BlockPos p = inside.relative(side);
            // A side spot must be standable and roofed; if neither side qualifies, inside itself
            // is used.
            if (Spots.standable(level, p)
                    && !level.canSeeSky(p.above())) return p;
        }
        return inside;
    }

    @Override
    public String describe() {
        return kind + (door == null ? " (door?)" : " door " + door.toShortString());
    }
}
