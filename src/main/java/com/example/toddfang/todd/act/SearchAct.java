/*
 * Drives Todd's search after he loses the player. The first goal is the refuge centre, the
 * last-seen point, or a landing point predicted from the escape velocity. Each tick, step first
 * checks for a sighting (which hands over to HUNT), for a siege, and for the give-up limit. It
 * then handles the periodic call, new noises (which move the goal and extend the limit) and
 * glimpses (a short stare, then a walk over). Next, canvass and listen may hold him still;
 * otherwise he walks to the goal. On arrival he plans a few glances and fills the queue of hiding
 * spots, which are polled one at a time after that. In siege mode he only waits outside.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Flight;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Cercare: parte dal punto in cui ti ha perso (o da dove stima che tu sia
 * fuggito), si guarda intorno, segue i rumori e controlla i nascondigli
 * vicini. Se ti sei chiuso in un rifugio, ti aspetta fuori.
 */
public final class SearchAct extends Act {
    private final ServerPlayer player;
    /**
     * Can turn true after construction, when arrive reaches the refuge; from then on step only
     * waits outside.
     */
    private boolean siege;
    /** Il rifugio in cui ti sei chiuso: arrivato li' vicino, ti aspetta fuori. null = nessuno. */
    @Nullable
    private final BlockPos refuge;
    /**
     * With a refuge, this is the refuge centre and not the point where the player was last seen.
     */
    private final Vec3 lastSeen;
    /** In che direzione correva quando e' sparito: per stimare dove e' fuggito. */
    private final Vec3 velocity;
    /** Nascondigli ancora da controllare. */
    private final Deque<BlockPos> spots = new ArrayDeque<>();
    /** Occhiate da dare prima di ripartire. */
    private final Deque<Vec3> glances = new ArrayDeque<>();
    @Nullable
    private Vec3 goal;
    @Nullable
    private Vec3 glance;
    private Legs.Pace pace = Legs.Pace.JOG;
    /**
     * Ticks left on the current glance; zero makes canvass take the next one.
     */
    private int glanceHold;
    /** Tick rimasti ad ascoltare, fermo. */
    private int listening;
    /**
     * Consecutive ticks spent on a fresh glimpse; it goes back to zero when there is none.
     */
    private int staring;
    /** Tick rimasti all'occhiata laterale in corso. */
    private int sideGlance;
    /** Dopo quanti tick si arrende; i rumori lo allungano. */
    private int limit = 20 * 55;
    /**
     * Countdown to the next call; the first call comes after 120 ticks.
     */
    private int nextCall = 120;
    /** Ogni quanto si ferma ad ascoltare a meta' tragitto. */
    private int nextListen = 160;
    /** Tick dell'ultimo rumore gia' seguito. */
    private int handledNoise = -1;
    /**
     * Act age before which no new glimpse line is spoken.
     */
    private int nextGlimpseLine;
    /** Dove guarda durante l'occhiata laterale. */
    @Nullable
    private Vec3 sideAt;
    /** Se ai due lati c'era gia' un varco all'ultimo controllo. */
    private final boolean[] sideOpen = new boolean[2];
    /**
     * Whether the current glance also turns his body, and not only his gaze.
     */
    private boolean bodyTurn;

    public SearchAct(Todd todd, ServerPlayer player, Vec3 lastSeen, Vec3 velocity, boolean siege) {
        this(todd, player, lastSeen, velocity, siege, null);
    }

    /**
     * @param refuge  il rifugio in cui ti sei chiuso, o null se non ce n'e'.
     */
    public SearchAct(Todd todd, ServerPlayer player, Vec3 lastSeen, Vec3 velocity,
                     boolean siege, @Nullable BlockPos refuge) {
        super(todd);
        this.player = player;
        this.siege = siege;
        this.refuge = refuge;
        this.velocity = velocity;
        // A refuge overrides the given last-seen point, so the search heads straight for it.
        this.lastSeen = refuge != null
                ? Vec3.atBottomCenterOf(refuge)
                : lastSeen;
        this.goal = this.lastSeen;
    }

    @Override
    public void start() {
        todd.setArmed(true);
        // A siege barks and keeps the goal. With no refuge, the goal becomes the predicted escape
        // point; with one, it stays the refuge centre.
        if (siege) Talk.bark(todd, player, "walled.in");
        else if (refuge == null) goal = fled((ServerLevel) todd.level(), lastSeen, velocity);
        // Marks noises heard before the search began as already handled, so he does not chase
        // them.
        handledNoise = todd.senses.heardTick;
    }

    /** Dove puo' essere arrivato fuggendo con quella velocita'. */
    private static Vec3 fled(ServerLevel level, Vec3 from, Vec3 v) {
        BlockPos origin = BlockPos.containing(from);
        // The probe tries the estimated height, then one up, one down and two down, and accepts
        // the first loaded standable block. Integer.MIN_VALUE tells Flight.predict that the column
        // had none.
        int[] at = Flight.predict(
                (x, z, y) -> {
                    // Primo punto su cui stare in piedi vicino all'altezza stimata.
                    for (int dy : new int[]{0, 1, -1, -2}) {
                        BlockPos pos = new BlockPos(x, y + dy, z);
                        if (level.hasChunkAt(pos) && Spots.standable(level, pos))
                            return y + dy;
                    }
                    return Integer.MIN_VALUE;
                },
                origin.getX(), origin.getY(), origin.getZ(), v.x, v.z);
        // The prediction comes back as x, y, z in that order.
        return Vec3.atBottomCenterOf(new BlockPos(at[0], at[1], at[2]));
    }

    @Override
    protected Mode step() {
        // A dead player, or one in another level, ends the search with LEAVE and not ROUTINE.
        if (!player.isAlive() || player.level() != todd.level()) return done(Mode.LEAVE, "gone");
        double d = todd.distanceTo(player);
        Senses s = todd.senses;

        // Ti vede: basta cercare, torna a cacciarti.
        if (s.toddSees && d < 40 && (!siege || !todd.legs.unreachable())) {
            if (!siege) Talk.bark(todd, player, "search.found");
            todd.director.go(Mode.HUNT, new HuntAct(todd, player, "found"),
                    siege ? "you came out" : "found you again");
            return null;
        }
        if (siege) return waitOutside();

        // limit starts at 1100 ticks, and heard noises may raise it.
        if (age > limit) {
            Talk.bark(todd, player, "search.giveup");
            return done(Mode.LEAVE, "gave up");
        }
        // Decremented every tick; it is then reset to a value between 200 and 359.
        if (--nextCall <= 0) {
            // Ti chiama ogni tanto mentre gira.
            nextCall = 200 + todd.getRandom().nextInt(160);
            if (d < 48) Talk.bark(todd, player, "search.call");
        }
        // Segue i rumori che fai.
        if (s.heardTick > handledNoise) {
            handledNoise = s.heardTick;
            goTo(s.heardAt, Legs.Pace.JOG);
            // Adds at least 400 ticks from now, capped at 1600. At age 1000 with limit 1100 the
            // limit becomes 1400; at age 1300 it becomes min(1600, 1700) = 1600.
            limit = Math.min(20 * 80, Math.max(limit, age + 400));  // si e' riacceso: gira ancora un po'
        }
        // Ha intravisto qualcosa: si ferma a guardare, poi va a vedere.
        if (s.noticing && todd.tickCount - s.glimpseTick < 10) {
            todd.legs.look(s.glimpse);
            // The line is spoken only on the first staring tick, with a 50% chance, within 32
            // blocks, and at least 300 ticks after the previous one.
            if (++staring == 1 && age > nextGlimpseLine && d < 32 && todd.getRandom().nextFloat() < 0.5f) {
                nextGlimpseLine = age + 300;
                Talk.bark(todd, player, "search.glimpse");
            }
            // He holds still for staring ticks 1 to 13; from tick 14 on he walks toward the
            // glimpse.
            if (staring < 14) {
                // Si ferma a guardare per un attimo prima di andare a vedere.
                todd.legs.stop();
                todd.legs.face(s.glimpse);
                return null;
            }
            goTo(s.glimpse, Legs.Pace.WALK);
        } else {
            staring = 0;
        }
        // Glances come before listening. Either one holds him in place for this tick and skips the
        // walking.
        if (canvass() || listen()) return null;
        if (goal != null) {
            todd.legs.goTo(goal, pace, 1.2);
            // Side glances happen only at WALK pace, which is the pace used for glimpses and
            // hiding spots, not for noises.
            if (pace == Legs.Pace.WALK) sideGlances();
            // Clears out visible spots once every 20 ticks.
            if (age % 20 == 0) forgetSeenSpots();
            // Being stuck counts as arriving, so a blocked goal still moves the search along.
            if (todd.legs.arrived() || todd.legs.stuck()) arrive(d);
            return null;
        }
        // With no goal, the next hiding spot comes off the queue; an empty queue ends the search.
        BlockPos next = spots.poll();
        if (next == null) {
            Talk.bark(todd, player, "search.giveup");
            return done(Mode.LEAVE, "out of hiding spots");
        }
        goTo(Vec3.atBottomCenterOf(next), Legs.Pace.WALK);
        return null;
    }

    private void goTo(Vec3 at, Legs.Pace pace) {
        // Skips the reset when the new target is within 1 block of the current goal at the same
        // pace; otherwise a noise or glimpse repeated every tick would keep cancelling his
        // glances.
        if (goal != null && goal.distanceToSqr(at) < 1 && this.pace == pace) return;
        goal = at;
        this.pace = pace;
        // A new goal drops pending glances, ends the current glance and cuts short any listening
        // pause.
        glances.clear();
        glanceHold = 0;
        listening = 0;
    }

    /** Arrivato: se era il rifugio ti aspetta fuori; altrimenti si guarda intorno e prepara i nascondigli. */
    private void arrive(double d) {
        // goal is non-null here, because step calls arrive only from its goal != null branch.
        Vec3 here = goal;
        goal = null;
        // Il rifugio: se sei vicino, si apposta fuori.
        if (refuge != null && d < 20
                && here.distanceToSqr(Vec3.atBottomCenterOf(refuge)) < 4) {
            siege = true;
            Talk.bark(todd, player, "search.refuge");
            return;
        }
        // Plans 2 to 4 glances.
        planGlances(2 + todd.getRandom().nextInt(3));
        // Spots are added only when the queue is empty, so unchecked spots from an earlier arrival
        // stay queued.
        if (spots.isEmpty()) {
            spots.addAll(Spots.hidingSpots((ServerLevel) todd.level(), BlockPos.containing(here), 12, 8));
        }
    }

    /** Sceglie le direzioni piu' aperte intorno a lui per darci un'occhiata. */
    private void planGlances(int n) {
        Vec3 eye = todd.getEyePosition();
        // Eight directions 45 degrees apart, each scored by its free sight line of up to 14 blocks
        // plus 0 to 4 of random jitter.
        double[] open = new double[8];
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            open[i] = reach(eye, new Vec3(Math.cos(a), 0, Math.sin(a)), 14)
                    + todd.getRandom().nextDouble() * 4;
        }
        // Takes the most open direction each round and stops once the best score is below 2. The
        // chosen direction drops to -1 and each neighbour loses 3, which spreads the glances
        // apart; a neighbour at 12 falls to 9 and loses to a direction at 10.
        for (int k = 0; k < n; ++k) {
            int best = 0;
            for (int i = 1; i < 8; i++) if (open[i] > open[best]) best = i;
            if (open[best] < 2) break;
            open[best] = -1;
            open[(best + 1) % 8] -= 3;
            open[(best + 7) % 8] -= 3;
            double a = best * Math.PI / 4;
            // The glance target lies 8 blocks out, 0.4 below eye level.
            glances.add(eye.add(Math.cos(a) * 8, -0.4, Math.sin(a) * 8));
        }
    }

    /** Occhiata in corso; true finche' ci sono occhiate da dare. */
    private boolean canvass() {
        // A new glance starts only when the previous one has run out. It lasts 10 to 29 ticks, and
        // half of the time it turns his body too.
        if (glanceHold <= 0) {
            glance = glances.poll();
            if (glance == null) return false;
            glanceHold = 10 + todd.getRandom().nextInt(20);
            bodyTurn = todd.getRandom().nextFloat() < 0.5f;
        }
        glanceHold--;
        todd.legs.stop();
        todd.legs.look(glance);
        if (bodyTurn) todd.legs.face(glance);
        // Returning true makes step skip its walking for this tick.
        return true;
    }

    /**
     * Camminando, ogni tanto si ferma e resta fermo ad ascoltare; true
     * finche' ascolta.
     */
    private boolean listen() {
        // A pause that has already started runs to the end, with him stopped on every tick.
        if (listening > 0) {
            listening--;
            todd.legs.stop();
            return true;
        }
        // Short-circuit order means nextListen counts down only while he walks at WALK pace toward
        // a goal; the first pause comes 160 such ticks in.
        if (goal == null || pace != Legs.Pace.WALK || --nextListen > 0) return false;
        // The next pause comes 140 to 299 walking ticks later and lasts 30 to 54 ticks.
        nextListen = 140 + todd.getRandom().nextInt(160);
        listening = 30 + todd.getRandom().nextInt(25);
        todd.legs.stop();
        todd.playAction(Todd.Action.LOOK_AROUND);
        return true;
    }

    /**
     * Camminando, da' un'occhiata ai lati quando vi si apre un varco: una sola
     * per varco, per non scrutare in ogni direzione.
     */
    private void sideGlances() {
        // While a side glance runs, it overrides where he looks but not where he walks.
        if (sideGlance > 0) {
            sideGlance--;
            if (sideAt != null) todd.legs.look(sideAt);
            return;
        }
        // Checks every 10 ticks, and never within 1 block of the goal.
        if (age % 10 != 0 || goal == null) return;
        Vec3 dir = goal.subtract(todd.position()).multiply(1, 0, 1);
        if (dir.lengthSqr() < 1) return;
        dir = dir.normalize();
        Vec3 eye = todd.getEyePosition();
        for (int side = 0; side < 2; ++side) {
            // The two horizontal perpendiculars to the walking direction, one for each side.
            Vec3 lat = side == 0
                    ? new Vec3(-dir.z, 0, dir.x)
                    : new Vec3(dir.z, 0, -dir.x);
            // A side counts as open when the ray travels at least 7 of its 10 blocks.
            boolean open = reach(eye, lat, 10) >= 7;
            // Una occhiata per varco: guarda solo quando il lato si apre.
            if (open && !sideOpen[side] && todd.getRandom().nextFloat() < 0.7f) {
                // Looks 8 blocks to the side and 2 blocks ahead.
                sideAt = eye.add(lat.scale(8)).add(dir.scale(2));
                sideGlance = 12 + todd.getRandom().nextInt(10);
            }
            sideOpen[side] = open;
        }
    }

    /** Scarta i nascondigli vicini che ha davanti e che riesce a vedere. */
    private void forgetSeenSpots() {
        Vec3 eye = todd.getEyePosition();
        Vec3 look = todd.getViewVector(1);
        // Drops a spot that is within 10 blocks, within about 60 degrees of his view direction (a
        // dot product above 0.5), and visible from his eyes at a point 1.2 above its base.
        spots.removeIf(b -> {
            Vec3 at = Vec3.atBottomCenterOf(b).add(0, 1.2, 0);
            Vec3 to = at.subtract(eye);
            return to.lengthSqr() < 10 * 10
                    && look.dot(to.normalize()) > 0.5
                    && Spots.sees(todd.level(), eye, at);
        });
    }

    /**
     * Free distance along dir, cast against visual block shapes with fluids ignored; a miss
     * returns max.
     */
    private double reach(Vec3 eye, Vec3 dir, double max) {
        Vec3 end = eye.add(dir.scale(max));
        BlockHitResult hit = todd.level().clip(new ClipContext(
                eye, end, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS
                ? max : hit.getLocation().distanceTo(eye);
    }

    /** Assedio: ti aspetta fuori dal rifugio, accovacciato. */
    private Mode waitOutside() {
        // The 2400 ticks are counted from the start of the act, not from the start of the siege.
        if (age > 20 * 120) return done(Mode.LEAVE, "tired of waiting outside");
        double d = todd.distanceTo(player);
        // Follows to within 5 blocks while the player is more than 7 away; otherwise he stops and
        // crouches. Nothing in this method ends the crouch.
        if (d > 7) todd.legs.follow(player, Legs.Pace.WALK, 5);
        else {
            todd.legs.stop();
            todd.legs.crouch(true);
        }
        todd.legs.look(player);
        return null;
    }

    @Override
    public String describe() {
        // Sight certainty is shown as a rounded percentage.
        return siege ? "waiting outside" : "searching for you (" + spots.size() + " hiding spots, sight "
                + Math.round(todd.senses.sight.certainty() * 100.0) + "%)";
    }
}
