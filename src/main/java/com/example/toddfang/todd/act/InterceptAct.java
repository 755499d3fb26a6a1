/*
 * Keeps Todd in wait for the player at a given spot instead of chasing them. While `waiting` is
 * false, step walks him to the spot. Once he gets there, or sees the player on the way, he stands
 * still, watches them and greets them once. After the greeting, a close approach opens a
 * conversation and the player moving far away ends the act. Running out of patience, or failing to
 * reach the spot, hands control to an ApproachAct. The two static helpers pick a hiding spot near
 * a position and turn a block position into a point.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Loop;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Intercettare: Todd va ad aspettarti in un punto sulla tua strada.
 * Se non arrivi, dopo un po' molla e ti raggiunge.
 */
public final class InterceptAct extends Act {
    /** Quanti tick aspetta prima di venirti incontro. */
    private static final int PATIENCE = 20 * 120;
    private final ServerPlayer player;
    private final BlockPos spot;
    /**
     * Becomes true once Todd is at the spot or has already seen the player; nothing resets it, so
     * the travel branch runs only until then.
     */
    private boolean waiting;
    /**
     * Limits the greeting to once per act; the conversation and leave checks also depend on it.
     */
    private boolean greeted;

    public InterceptAct(Todd todd, ServerPlayer target, BlockPos covered) {
        super(todd);
        player = target;
        spot = covered;
    }

    @Override
    public void start() {
        todd.setArmed(false);
    }

    @Override
    protected Mode step() {
        // Checked first, so everything below can assume a live player in the same level as Todd.
        if (!player.isAlive() || player.level() != todd.level()) return done(Mode.ROUTINE, "gone");
        double distance = todd.distanceTo(player);
        // PATIENCE is 2400 ticks (two minutes at 20 ticks per second) and applies in both phases,
        // even while already waiting.
        if (age > PATIENCE) {
            todd.director.go(Mode.APPROACH, new ApproachAct(todd, player), "you didn't come this way: comes to you");
            return null;
        }
        if (!waiting) {
            // Block distance to the spot, as the square root of distSqr.
            double toCover = Math.sqrt(todd.blockPosition().distSqr(spot));
            // Within 3 blocks, or when the legs report arrival at their goal, he switches to
            // waiting and stops for this tick; the look and greeting logic starts on the next tick.
            if (toCover < 3 || todd.legs.moving() && todd.legs.arrived()) {
                waiting = true;
                todd.legs.stop();
                return null;
            } else if (distance < 14 && todd.hasLineOfSight(player)) {
                // Ti ha gia' visto prima di arrivare al punto: ti aspetta dove si trova.
                waiting = true;
            } else {
                // The order is sent again every tick while travelling. The pace depends on the
                // distance left: at 40 blocks he runs, at 25 he jogs.
                todd.legs.goTo(spot, toCover > 30 ? Legs.Pace.RUN : Legs.Pace.JOG, 1.5);
                // 20 * 60 is one minute of ticks; after that, still being more than 20 blocks from
                // the spot counts as too far.
                if (todd.legs.unreachable() || (age > 20 * 60 && toCover > 20)) {
                    // Punto irraggiungibile o troppo lontano dopo un minuto: ti viene incontro.
                    todd.director.go(Mode.APPROACH, new ApproachAct(todd, player), "spot unreachable: comes to you");
                    return null;
                }
                return null;
            }
        }
        // In attesa: fermo, con lo sguardo su di te.
        todd.legs.stop();
        // Close up he looks at the player's eyes; beyond 40 blocks he aims at the feet raised by
        // 1.6.
        todd.legs.look(distance < 40 ? player.getEyePosition() : player.position().add(0, 1.6, 0));
        // Greets only within 22 blocks and with line of sight. A line from Foresight for the
        // looped "intercept" key takes priority over the generic bark.
        if (!greeted && distance < 22 && todd.hasLineOfSight(player)) {
            greeted = true;
            String friendly = Foresight.knowsLine(todd, player,
                    Loop.friendly((ServerLevel) todd.level(), Loop.key("intercept")));
            if (friendly != null) Talk.say(todd, player, friendly);
            else Talk.bark(todd, player, "intercept.greet");
        }
        // Needs the greeting first, so a player who reaches him must have been seen within 22
        // blocks on the way in.
        if (greeted && distance <= 4 && todd.hasLineOfSight(player)) {
            todd.director.go(Mode.TALK, new TalkAct(todd, player, null), "you arrived where he was waiting");
            return null;
        }
        // Dopo il saluto ti si avvicina ogni tanto, al passo.
        if (greeted && distance < 22 && age % 40 == 0) todd.legs.follow(player, Legs.Pace.WALK, 3);
        // Because of the greeting, a player more than 40 blocks away has already seen him and
        // walked off.
        if (greeted && distance > 40) return done(Mode.LEAVE, "you changed road after seeing him");
        return null;
    }

    @Override
    public String describe() {
        // Reports the phase, the spot and the player's distance rounded to whole blocks.
        return (waiting ? "waiting for you at " : "going to wait for you at ") + spot.toShortString()
                + " (you're at " + Math.round(todd.distanceTo(player)) + ")";
    }

    /** Il primo nascondiglio vicino al punto, o il punto stesso se non ce ne sono. */
    static BlockPos hideNear(ServerLevel level, ServerPlayer player, BlockPos covered) {
        // Takes the first entry of the list that Spots returns; the arguments 8 and 3 are passed
        // as they stand.
        List<BlockPos> spots = Spots.hidingSpots(level, covered, 8, 3);
        return spots.isEmpty() ? covered : spots.get(0);
    }

    /** Centro della base del blocco. */
    static Vec3 center(BlockPos pos) {
        // The point at the horizontal centre of the block, level with its bottom face.
        return Vec3.atBottomCenterOf(pos);
    }
}
