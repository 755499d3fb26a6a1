/*
 * Runs Todd's everyday behaviour tick by tick. step() first searches for a camp site, then lets
 * interrupts start chores (night raiders, loud noises). A fright or the player may claim the tick
 * next; after that a running chore is ticked; failing all that, the current Task's handler runs.
 * pickTask rolls a new Task whenever age reaches taskEnd and clears the per-task state (spot,
 * stand, job, skip, work, fails), so every handler starts fresh. Handlers end their task early by
 * setting taskEnd to age. Building loops through pickJob, walking to a stand, aiming and acting,
 * while a missing material sets wanted, which pickTask turns into crafting or gathering.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Crafts;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.chore.Chore;
import com.example.toddfang.todd.chore.Mine;
import com.example.toddfang.todd.chore.Provide;
import com.example.toddfang.todd.chore.Trade;
import com.example.toddfang.todd.chore.Watchful;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.ShelterLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * What Todd does when nothing else claims him: choosing and building a camp, and passing
 * the time around it.
 */
public final class RoutineAct extends Act {

    /**
     * The per-tick switch in step dispatches on this value. CHORE has no handler of its own: while
     * a chore runs, step returns before the switch, and a CHORE task reached with no chore falls
     * to the default wander.
     */
    public enum Task {
        BUILD,           // working on the camp
        FIRE,            // attending the campfire, feeding it
        CHOP,            // chopping trees
        WANDER,
        FISH,
        SLEEP,
        SHELTER,         // hides from the rain
        LANTERN_ON,
        LANTERN_OFF,
        CHORE            // running a Chore
    }

    // -- mood -----------------------------------------------------------------

    private Task task;

    /** A task to take instead of rolling one; only honoured during the first second. */
    @Nullable private final Task forced;
    /**
     * The age at which step rolls a new task. Handlers set it to age to quit at once, or raise it
     * with Math.max(taskEnd, age + 40) to keep their task going.
     */
    private int taskEnd;

    /**
     * The current task's target block: the log being chopped, the fishing spot, the walk
     * destination or the shelter spot. pickTask and the handlers reset it to null.
     */
    @Nullable private BlockPos spot;
    /**
     * Where to stand while working on the current job or chopping a tree; it comes from
     * Spots.reachStand or Spots.ground.
     */
    @Nullable private BlockPos stand;

    /**
     * A per-task tick counter: fire and fish time their actions by it, and wander counts how long
     * he has lingered after arriving.
     */
    private int work;
    /**
     * Counts pickJob passes that found no reachable job; it is reset only by pickTask.
     */
    private int fails;
    /**
     * Idle ticks after a dig or placement, counted down by build and chop before they do anything
     * else.
     */
    private int pause;

    /** When the next bit of notice is allowed: greeting and muttering are rationed. */
    private int greetAt = -1;
    /**
     * Starts at 600, so there is no muttering in the first 600 ticks (30 seconds) of the routine.
     */
    private int mutterAt = 600;

    /** What he is working on: a piece of the camp, a pit to dig, or ground to fill. */
    @Nullable private Camp.Job job;
    /**
     * Ticks spent walking toward the stand while out of reach; past STALL_TICKS this triggers
     * retry.
     */
    private int jobAge;
    /**
     * Job positions given up on during this task. pickTask clears it, and so does pickJob once
     * every job has been tried.
     */
    private final Set<BlockPos> skip = new HashSet<>();

    /**
     * The running chore; while it is non-null, step ticks it instead of the task handler.
     */
    @Nullable private Chore chore;
    /** A chore to run as soon as the routine boots, instead of rolling a task. */
    @Nullable private Chore first;
    /** The material the camp is waiting on. */
    @Nullable private String wanted;

    // Repeated gathering of the same material without getting any more of it.
    private int gatherTries;
    /**
     * The stock count and material seen at the previous gather call; gather compares them to spot
     * rounds that brought nothing.
     */
    private int gatherHad;
    @Nullable private String lastGather;

    /** When Todd may next comment on the player's building. */
    private int buildCommentAt;

    /** No chores are rolled before this age. */
    private int choresAt;

    /** Counts walks, so each one rolls a different destination. */
    private int wanders;

    /** When the player was first seen, before the two have met. */
    private int firstSeenAt = -1;
    /**
     * Six seconds at 20 ticks per second.
     */
    private static final int STRANGER_STARE = 20 * 6;

    /** Ticks left aiming before the next dig or placement; -1 while not aiming. */
    private int aim = -1;

    /** Ticks left crouching away from a threat; 0 when not hiding. */
    private int hiding;
    /**
     * The age before which no new fright is rolled.
     */
    private int hideReadyAt;
    /** The monster he is hiding from. */
    @Nullable private Mob threat;
    /**
     * Eight seconds of walking toward a stand before retry looks for another one.
     */
    private static final int STALL_TICKS = 160;
    /**
     * Stand searches allowed per job in retry; tries is reset to 0 only when pickJob takes a new
     * job.
     */
    private static final int MAX_TRIES = 4;
    private int tries;
    // Sidestep taken while aiming at a placement.
    private int stepLeft;
    /**
     * Measured against todd.tickCount, not against age, unlike the other timers here.
     */
    private int fidgetAt;
    /**
     * The sidestep target, steered toward by build for stepLeft ticks.
     */
    private Vec3 stepTo = Vec3.ZERO;

    /**
     * Saved by stop, so doing() can still report the chore after it has been cleared.
     */
    @Nullable private String lastDoing;

    /**
     * No forced task: start will roll one.
     */
    public RoutineAct(Todd todd) { this(todd, (Task) null); }

    /** @param forced task to take at start, or null to roll one. */
    public RoutineAct(Todd todd, @Nullable Task forced) {
        super(todd);
        this.forced = forced;
    }

    /** @param first a chore to run immediately. */
    public RoutineAct(Todd todd, Chore first) {
        this(todd, (Task) null);
        // Set after delegating, so the task-only constructor leaves first null; start runs it
        // after pickTask, so the chore replaces the rolled task.
        this.first = first;
    }

    /**
     * Disarms Todd and rolls a task. If a first chore was given, startChore then turns the task
     * into CHORE.
     */
    @Override public void start() {
        todd.setArmed(false);
        pickTask();
        if (first != null) startChore(first);
    }

    /**
     * One tick of the routine, always returning null. Later stages run only if the earlier ones
     * did not claim the tick.
     */
    @Override protected Mode step() {
        ServerLevel level = (ServerLevel) todd.level();

        // Look for a camp site every couple of seconds until one is found.
        if (todd.camp == null && !todd.isWerewolf() && age % 40 == 1) {
            // A one-element array lets Camp.choose hand back the camp quarter next to the returned
            // position.
            int[] q = new int[1];
            todd.camp = Camp.choose(level, todd, todd.mark(), q);
            todd.campQuarter = q[0];
            if (todd.camp != null) {
                // The day number when the site was chosen, at 24000 ticks a day.
                todd.campDay = level.getDayTime() / 24000L;
                todd.stock.pack();
                ToddFangMod.LOGGER.info("[Todd] sceglie il posto del campo a {}",
                        todd.camp.toShortString());
            }
        }

        // Runs before hide and notice, so a raider or a noise can start a chore even while he is
        // hiding or staring.
        interrupts(level);
        // An urgent chore goes on regardless; otherwise a fright or the player comes first.
        if ((chore == null || !chore.urgent()) && (hide(level) || notice())) return null;

        if (chore != null) {
            // tick returns true when the chore is finished; endChore then schedules a fresh task.
            if (chore.tick(level)) endChore();
            return null;
        }

        // Rain cuts the current task short.
        if (age % 40 == 0 && task != Task.SHELTER && task != Task.SLEEP
                && level.isRainingAt(todd.blockPosition().above()))
            taskEnd = age;

        // The rain check above may have set taskEnd to age, so this roll happens at once and
        // pickTask usually answers with SHELTER.
        if (age >= taskEnd) pickTask();
        // pickTask may have started a chore (meal, hunt, mend, mine, trade, craft, shear), which
        // takes over from the next tick.
        if (chore != null) return null;

        switch (task) {
            case BUILD -> build(level);
            case FIRE -> fire(level);
            case CHOP -> chop(level);
            case FISH -> fish(level);
            case SLEEP -> sleep(level);
            case SHELTER -> shelter(level);
            case LANTERN_ON -> lantern(level, true);
            case LANTERN_OFF -> lantern(level, false);
            case WANDER -> wander(level);
            default -> wander(level);
        }
        return null;
    }

    // -- interrupts -------------------------------------------------------------

    /** Things that cut in regardless of what he was doing. */
    private void interrupts(ServerLevel level) {
        // A werewolf Todd gets no interrupts.
        if (todd.isWerewolf()) return;

        // Checked once a second, at tick offset 7, and only at night while not already defending.
        // The return leaves senses.bigNoise untouched for a later tick.
        if (age % 20 == 7 && level.isNight() && !(chore instanceof Watchful.Defend)
                && Watchful.Defend.raider(level, todd) != null) {
            startChore(new Watchful.Defend(todd));
            return;
        }

        // The noise is consumed even when an urgent chore keeps the investigation from starting,
        // so that noise is dropped.
        Vec3 boom = todd.senses.bigNoise;
        if (boom != null) {
            todd.senses.bigNoise = null;
            if (chore == null || !chore.urgent())
                startChore(new Watchful.Investigate(todd, boom));
        }
    }

    // -- chores ---------------------------------------------------------------

    private void startChore(Chore c) {
        // Stops the old chore, wakes him, cancels movement and empties his hands before the new
        // chore begins. taskEnd goes to age + 6000 (five minutes), but step returns before
        // checking it while a chore runs.
        if (chore != null) chore.stop();
        if (todd.isSleeping()) todd.stopSleeping();
        todd.mobility.cancel();
        hold(ItemStack.EMPTY);
        task = Task.CHORE;
        chore = c;
        taskEnd = age + 20 * 60 * 5;
        ToddFangMod.LOGGER.info("[Todd] routine: {}", c.name());
    }

    /**
     * A chore that lasted under 40 ticks holds back the chores gated by choresAt (hunger, mend,
     * mine, trade) for 1800 ticks: one ending at age 1000 sets choresAt to 2800. Setting taskEnd
     * to age makes step call pickTask on the next tick.
     */
    private void endChore() {
        // A chore that ended almost at once holds off further chores for a while.
        if (chore.age() < 40) choresAt = age + 20 * 90;
        chore.stop();
        chore = null;
        taskEnd = age;          // pick a new task next tick
    }

    // -- paura -----------------------------------------------------------------

    private boolean hide(ServerLevel level) {
        // Returns true while hiding, which makes step skip everything but an urgent chore.
        RandomSource r = todd.getRandom();

        // Keep hiding until time runs out, or the threat dies or comes close.
        if (hiding > 0) {
            // Decrements hiding; hiding ends when it reaches 0, when the threat is gone or dead,
            // or when the threat is within 3 blocks (9 squared).
            boolean still = --hiding != 0 && threat != null && threat.isAlive()
                    && !(threat.distanceToSqr(todd) < 9.0);
            if (!still) {
                hiding = 0;
                // A cooldown of 1400 to 3799 ticks before another fright can be rolled.
                hideReadyAt = age + 1400 + r.nextInt(2400);  // and not again for a while
                threat = null;
                todd.legs.crouch(false);
                return false;
            }
            todd.legs.stop();
            todd.legs.crouch(true);
            todd.legs.look(threat);
            return true;
        }

        // Frights are rolled only once a second and never while he is a werewolf or asleep.
        if (age < hideReadyAt || age % 20 != 0 || todd.isWerewolf() || todd.isSleeping())
            return false;

        // Frights come more often below 45% health.
        float p = todd.getHealth() < todd.getMaxHealth() * 0.45f ? 0.12f : 0.025f;
        // The chance per roll is 12% below 45% health and 2.5% otherwise: at 8 of 20 health (under
        // 9) it is 12%.
        if (r.nextFloat() > p) return false;

        // Picks the nearest living Enemy he can see within a box grown by 10 blocks on every side.
        Mob near = null;
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                todd.getBoundingBox().inflate(10),
                x -> x instanceof Enemy
                        && x.isAlive() && todd.hasLineOfSight(x))) {
            if (near == null || m.distanceToSqr(todd) < near.distanceToSqr(todd)) near = m;
        }
        if (near == null) return false;

        threat = near;
        // Hides for 50 to 129 ticks.
        hiding = 50 + r.nextInt(80);
        todd.mobility.cancel();
        return true;
    }

    // -- noticing Mark -----------------------------------------------------------

    private boolean notice() {
        // Checks run in priority order: a glimpse, a stranger's stare, Mark building, then eye
        // contact or muttering. Only the ones that return true stop step.
        ServerPlayer p = todd.mark();
        if (p == null || todd.isWerewolf() || todd.isSleeping()) return false;

        double d = todd.distanceTo(p);

        // Something caught his attention: look at it.
        if (todd.senses.noticing) {
            todd.legs.look(todd.senses.glimpse);
            // Before the two have met, a noticed glimpse with Mark within 40 blocks freezes him in
            // place.
            if (!todd.senses.markMet && d < 40.0) {
                todd.mobility.cancel();
                todd.legs.stop();
                return true;
            }
        }

        if (!todd.senses.markMet && todd.senses.toddSees) {
            // Set on the first sighting and never reset here, so the stranger's stare happens only
            // once per RoutineAct.
            if (firstSeenAt < 0) firstSeenAt = age;
            // A stranger gets a look, and for a while a stare.
            todd.legs.look(p);
            // Halts and faces the player for the first STRANGER_STARE ticks; after that he only
            // looks.
            if (age - firstSeenAt < STRANGER_STARE) {
                todd.mobility.cancel();
                todd.legs.stop();
                todd.legs.face(p.position());
                return true;
            }
        }

        // He saw Mark building.
        if (todd.senses.sawBuilding > 0) {
            todd.legs.stop();
            todd.legs.look(p);
            // He stops and looks on every tick sawBuilding is positive, but speaks at most once
            // every 4800 ticks (four minutes).
            if (age > buildCommentAt) {
                buildCommentAt = age + 20 * 60 * 4;
                Talk.bark(todd, p, "build.comment");
            }
            return true;
        }

        // Heard but not seen: a glance.
        if (d < 12 && todd.senses.heard && !todd.senses.toddSees) todd.legs.look(p);

        // Within 12 blocks and in sight, eye contact is made every tick.
        if (d < 12 && todd.senses.toddSees) {
            todd.manner.eyeContact(p);

            // Friends get greeted, or welcomed when near the camp.
            Bond b = Bond.of(p);
            // Greets at most every 2400 ticks, and only a FRIEND-phase bond whose episodes are not
            // raw; within 10 blocks of the camp the bark is camp.visitor instead.
            if (age > greetAt && b.intent.phase() == Intent.Phase.FRIEND && !b.episodes.raw()) {
                greetAt = age + 20 * 120;
                Talk.bark(todd, p, todd.camp != null && todd.blockPosition().closerThan(todd.camp, 10)
                        ? "camp.visitor" : "greet");
            }

            // Within 4 blocks he halts and claims the tick, so the task waits until the player
            // moves off.
            if (d < 4) {
                todd.mobility.cancel();      // he stops, and waits
                todd.legs.stop();
                return true;
            }
        } else if (d < 18 && !todd.senses.seenByMark && age > mutterAt) {
            // Mutters when Mark isn't looking.
            mutterAt = age + 20 * 90;
            // At most once every 1800 ticks, within 18 blocks, when the player does not see him.
            Talk.bark(todd, p, "mutter");
        }
        // Noticing without halting still lets the task run this tick.
        return false;
    }

    // -- tasks ------------------------------------------------------------------

    private void pickTask() {
        // Chooses the next task by checking conditions in priority order. The random draws come
        // from a Loop.friendly generator keyed by routine.
        ServerLevel level = (ServerLevel) todd.level();
        Rng rng = Loop.friendly(level, Loop.key("routine"));
        // Time of day within a 24000-tick day.
        long time = level.getDayTime() % 24000L;

        // Clears everything the previous task used, so handlers can treat a null spot, stand or
        // job as "not yet found".
        hold(ItemStack.EMPTY);
        todd.setEating(false);
        todd.mobility.cancel();
        stand = null;
        spot = null;
        job = null;
        skip.clear();
        work = 0;
        fails = 0;

        // Night is the open window from 13000 to 23000.
        boolean night = time > 13000 && time < 23000;
        boolean done = todd.camp != null && Camp.complete(level, todd.camp, todd.campQuarter);
        boolean tent = todd.camp != null && Camp.tentUp(level, todd.camp, todd.campQuarter);
        boolean lampUp = todd.camp != null && Camp.lanternUp(level, todd.camp, todd.campQuarter);
        // 20 * between(30, 80) gives 600 to 1600 ticks; startChore later replaces this with its
        // own value.
        taskEnd = age + 20 * rng.between(30, 80);   // 30 to 80 seconds

        // A werewolf Todd only ever wanders.
        if (todd.isWerewolf()) { task = Task.WANDER; return; }

        // A forced task only applies right after start.
        if (forced != null && age < 20) {
            // forced is honoured only while age is under 20, so it never returns once the routine
            // has run its first second.
            task = forced;
            return;
        }

        // Shelter from rain, unless it is night with the tent up.
        if (!(night && tent) && (level.isRainingAt(todd.blockPosition().above())
                || (level.isRaining() && tent && todd.blockPosition().closerThan(todd.camp, 3)))) {
            // Shelters when rain falls at his head, or when it rains anywhere while he is within 3
            // blocks of a camp whose tent is up. At night with the tent up these branches are
            // skipped, and the later BUILD or SLEEP branch is used instead.
            task = Task.SHELTER;
        } else if (tent && time >= 11500 && time < 13000 && !lampUp) {
            // The dusk window: from 11500 until night begins at 13000, only with the tent up.
            task = Task.LANTERN_ON;
        } else if (tent && lampUp && time < 2000) {
            // Takes the lantern down in the first 2000 ticks of the day.
            task = Task.LANTERN_OFF;
        } else if (wanted != null && todd.camp != null && !(night && tent)) {
            // Fetch or craft what the camp is waiting on.
            provide(level);
        } else if (todd.camp != null && !done) {
            // Unfinished camps are built before sleep, so building can go on at night.
            task = Task.BUILD;
        } else if (night && todd.camp != null) {
            task = Task.SLEEP;
        } else if (todd.needs.hungry() && age >= choresAt) {
            // Eats from stock if a meal is available, otherwise hunts.
            startChore(Provide.hasMeal(todd) ? new Provide.Meal(todd) : new Provide.Hunt(todd));
        } else if (todd.stock.canMend() && todd.camp != null && age >= choresAt) {
            startChore(new Provide.Mend(todd));
        } else if (todd.camp != null && upgrade(level)) {
            // Affordable work left on the finished camp.
            task = Task.BUILD;
        } else if (todd.camp == null) {
            // With no camp, he wanders while step keeps searching for a site.
            task = Task.WANDER;
        } else {
            // Nine even outcomes: FIRE 1/9, CHOP 2/9, FISH 1/9, mining 1/9, trading 1/9 (CHOP when
            // unavailable), WANDER 3/9. Mining falls back to WANDER while choresAt holds.
            switch (rng.nextInt(9)) {
                case 0 -> task = Task.FIRE;
                case 1, 2 -> task = Task.CHOP;
                case 3 -> task = Task.FISH;
                case 4 -> {
                    if (age >= choresAt) startChore(new Mine(todd));
                    else task = Task.WANDER;
                }
                case 5 -> {
                    if (age >= choresAt && Trade.available(level, todd)) startChore(new Trade(todd));
                    else task = Task.CHOP;
                }
                default -> task = Task.WANDER;
            }
        }
    }

    /** Works towards the wanted material: crafts it, gathers for it, or gives up on it. */
    private void provide(ServerLevel level) {
        // Already in stock: back to building.
        if (todd.stock.have(wanted) > 0) { wanted = null; gatherTries = 0; task = Task.BUILD; return; }

        // Whether the camp table is built is passed to Crafts.next, which plans the next step
        // toward the wanted material.
        BlockPos table = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
        Crafts.Step s = Crafts.next(wanted, todd.stock::have,
                table != null && Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, table));

        // The step either names something to craft, names nothing to gather (the material is
        // dropped and building resumes), or names a raw material to gather.
        if (s.craft() != null) startChore(new Provide.Craft(todd, s.craft()));
        else if (s.gather() == null) { wanted = null; task = Task.BUILD; }
        else gather(s.gather());
    }

    /**
     * Counts consecutive calls for the same raw material that found the stock no higher. Example:
     * stone at 2 sets tries to 1; three more calls still at 2 take it to 4, so the stock is given
     * 8. Any gain resets the count to 1.
     */
    private void gather(String raw) {
        // A few tries that bring back nothing more, then the stock gets some anyway.
        int now = todd.stock.have(raw);
        gatherTries = raw.equals(lastGather) && now <= gatherHad ? gatherTries + 1 : 1;
        lastGather = raw;
        gatherHad = now;
        if (gatherTries > 3) {
            ToddFangMod.LOGGER.info("[Todd] niente {} qui intorno: si arrangia", raw);
            // After more than three fruitless rounds, 8 of the material go into the stock directly
            // and he goes for a walk.
            todd.stock.give(raw, 8);
            gatherTries = 0;
            task = Task.WANDER;
            return;
        }
        // Wool is shorn, logs are chopped, and every other material is mined.
        switch (raw) {
            case "wool" -> startChore(new Provide.Shear(todd));
            case "log" -> task = Task.CHOP;
            default -> startChore(new Mine(todd));
        }
    }

    /** Whether the camp still has an affordable job. */
    private boolean upgrade(ServerLevel level) {
        // Camp.jobs returns null for a site pickJob treats as no longer usable; upgrade treats
        // that as no job.
        List<Camp.Job> jobs = Camp.jobs(level, todd.camp, todd.campQuarter, todd.blockPosition(),
                Camp.days(todd));
        return jobs != null && jobs.stream().anyMatch(this::affordable);
    }

    /** A woodpile needs logs in stock; every other job is affordable. */
    private boolean affordable(Camp.Job j) {
        // Only a PIECE job for a WOODPILE needs at least one log in stock.
        return j.work() != Camp.Work.PIECE
                || j.piece().kind() != ShelterLayout.Kind.WOODPILE
                || todd.stock.count(ItemTags.LOGS) > 0;
    }

    /**
     * Routes through manner, which owns what he holds.
     */
    private void hold(ItemStack s) { todd.manner.hold(s); }

    /** Works on the camp: digging, filling and placing pieces. */
    private void build(ServerLevel level) {
        // With no camp there is nothing to build, so the task ends.
        if (todd.camp == null) { taskEnd = age; return; }
        taskEnd = Math.max(taskEnd, age + 40);              // rain or not, he is building

        // Waits for a dig in progress; nothing else happens until it is done.
        if (todd.mobility.digging()) return;
        if (pause > 0) { pause--; return; }

        // A job that is no longer needed is dropped, so a new one is picked below.
        if (job != null && !Camp.needed(level, todd.camp, todd.campQuarter, job)) job = null;
        if (job == null && !pickJob(level)) return;

        // Missing material: go and get it first.
        if (job.work() == Camp.Work.PIECE && job.piece().kind().material() != null
                && todd.stock.have(job.piece().kind().material()) == 0) {
            // Records the material and ends the task; the next pickTask reaches provide unless an
            // earlier branch (rain, lantern, night with the tent up) comes first.
            wanted = job.piece().kind().material();
            job = null;
            taskEnd = age;
            return;
        }

        // In reach means the block centre is within 4 blocks of his eyes (16 squared).
        Vec3 c = Vec3.atCenterOf(job.pos());
        // Within four blocks of the eyes, on the ground (or already aiming), and not
        // standing inside the block itself.
        boolean reach = todd.getEyePosition().distanceToSqr(c) <= 16.0
                && (todd.onGround() || aim >= 0)
                && !todd.getBoundingBox().intersects(new AABB(job.pos()));
        if (!reach) {
            // Walk to the stand until stuck or too slow, then look for another one.
            boolean stuck = stand == null || todd.legs.stuck() || ++jobAge > STALL_TICKS;
            if (stuck) { retry(level); return; }
            todd.legs.goTo(stand, Legs.Pace.WALK, .4);
            return;
        }

        // Take the sidestep a fidget asked for, if any.
        if (stepLeft > 0) {
            // Steers toward stepTo for the ticks fidget granted; otherwise he stands still.
            stepLeft--;
            todd.legs.steer(stepTo, Legs.Pace.WALK);
        } else {
            todd.legs.stop();
        }
        todd.legs.look(c);
        todd.legs.face(c);
        // Crouches when the job is below his feet.
        todd.legs.crouch(job.pos().getY() < todd.getBlockY());
        // Hold what fits the job.
        hold(job.work() == Camp.Work.DIG ? Camp.toolFor(level.getBlockState(job.pos()))
                : job.work() == Camp.Work.FILL ? new ItemStack(Items.DIRT)
                : Camp.item(job.piece().kind()));

        // Aim a while before acting: briefly for digging, longer and now and then much
        // longer for placing.
        if (aim < 0) {
            RandomSource r = todd.getRandom();
            // Aim lasts 6 to 13 ticks for digging; for placing it is 10 to 28, and 22% of the time
            // up to 28 more, 56 at most.
            aim = job.work() == Camp.Work.DIG ? 6 + r.nextInt(8)
                    : 10 + r.nextInt(19) + (r.nextFloat() < .22f ? r.nextInt(29) : 0);
        }
        // Fidgeting happens only while aiming at a fill or piece, never while digging.
        if (aim > 0) {
            aim--;
            if (job.work() != Camp.Work.DIG) fidget(level, job.pos());
            return;
        }
        // aim stays at 0, so he acts on the first tick he is back on the ground.
        if (!todd.onGround()) return;   // act only from the ground
        // Resets aiming so the next job rolls a fresh delay.
        aim = -1;
        stepLeft = 0;

        switch (job.work()) {
            case DIG -> {
                ItemStack tool = Camp.toolFor(level.getBlockState(job.pos()));
                // The tool is looked up again from the block's current state.
                todd.mobility.dig(job.pos(), tool);
                pause = 3;
            }
            case FILL -> {
                // A blocked spot sends him to another stand instead of overwriting what is there.
                if (!Camp.free(level, job.pos(), Blocks.DIRT.defaultBlockState())) {
                    retry(level);
                    return;     // the spot isn't free
                }
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(job.pos(), Blocks.DIRT.defaultBlockState(), 3);
                level.playSound(null, job.pos(), SoundEvents.GRAVEL_PLACE,
                        SoundSource.BLOCKS, 1.0f, 0.8f);
                todd.playAction(Todd.Action.PLACE);
                pause = 3;
            }
            case PIECE -> {
                ShelterLayout.Kind kind = job.piece().kind();
                // The spot isn't free: try from elsewhere.
                if (!kind.ground() && !Camp.free(level, job.pos(), Camp.state(kind, todd.campQuarter))) {
                    retry(level);
                    return;
                }
                // The material is used up even if placing fails.
                if (kind.material() != null) todd.stock.use(kind.material(), 1);
                // A failed placement puts the position in skip, so pickJob will not choose it
                // again this task.
                if (Camp.place(level, todd, todd.camp, todd.campQuarter, job.piece())) pause = 3;
                else skip.add(job.pos());   // failed to place: leave it be
            }
        }
        // The job is cleared after every action, so the next tick picks again from the current
        // camp state.
        job = null;
    }

    /**
     * Looks for a stand on the far side of the job; after {@link #MAX_TRIES} tries, or with
     * no stand found, the job is skipped.
     */
    private void retry(ServerLevel level) {
        // Mirrors the previous stand through the job: pos + (pos - stand). Example: job at
        // (10,64,10) with stand (12,64,10) gives the hint (8,64,10). Before any stand exists, his
        // own position is used instead.
        BlockPos pos = job.pos();
        jobAge = 0;
        todd.legs.stop();
        if (++tries < MAX_TRIES) {
            stand = Spots.reachStand(level, pos,
                    stand == null ? todd.blockPosition() : pos.offset(pos.subtract(stand)));
            if (stand != null) return;
        }
        // With tries used up or no stand found, the job is left for the rest of this task.
        skip.add(pos);
        job = null;
    }

    /** Small hops and sidesteps while aiming at a placement. */
    private void fidget(ServerLevel level, BlockPos target) {
        // Runs only on the ground, with at least 12 to 24 ticks between fidgets.
        if (todd.tickCount < fidgetAt || !todd.onGround()) return;
        RandomSource r = todd.getRandom();
        fidgetAt = todd.tickCount + 12 + r.nextInt(13);
        // A quarter of fidgets are a jump instead of a step.
        if (r.nextFloat() < .25f) { todd.getJumpControl().jump(); return; }

        Vec3 c = Vec3.atCenterOf(target);
        // The horizontal direction toward the target; y is zeroed.
        Vec3 to = c.subtract(todd.position()).multiply(1, 0, 1);
        if (to.lengthSqr() < 1.0E-4) return;        // right above or below it
        to = to.normalize();
        double side = r.nextBoolean() ? .8 : -.8;   // sideways, not forwards
        // (-z, x) is the direction turned 90 degrees, scaled to 0.8 blocks. Example: facing
        // (1,0,0) with side 0.8 gives an offset of (0,0,0.8).
        Vec3 step = todd.position().add(-to.z * side, 0, to.x * side);
        BlockPos at = BlockPos.containing(step);
        // Never steps into the target or the block below it, nor onto ground that is not
        // standable.
        if (at.equals(target) || at.above().equals(target) || !Spots.standable(level, at)) return;
        // The step is dropped if, lifted 1.62 up, it would be more than 3.7 from the target's
        // centre.
        if (step.add(0, 1.62, 0).distanceTo(c) > 3.7) return;   // stay within reach
        stepTo = step;
        // build steers toward stepTo for the next 10 ticks.
        stepLeft = 10;
    }

    /**
     * Picks the first affordable job that has a stand in reach. Unreachable jobs are
     * skipped; after repeated failures the site is dropped unless enough has been built.
     */
    private boolean pickJob(ServerLevel level) {
        // Jobs are tried in the order Camp.jobs returns them; the first one with a reachable stand
        // wins.
        List<Camp.Job> jobs = Camp.jobs(level, todd.camp, todd.campQuarter, todd.blockPosition(),
                Camp.days(todd));
        // The filter keeps null as null, so the unusable-site check below still sees it.
        if (jobs != null) jobs = jobs.stream().filter(this::affordable).toList();
        // The site is dropped, and step's periodic search will choose a new one.
        if (jobs == null) {
            ToddFangMod.LOGGER.info("[Todd] il posto del campo non va piu': ne cerca un altro");
            todd.camp = null;
            taskEnd = age;
            return false;
        }
        // Nothing affordable is left, so the task ends.
        if (jobs.isEmpty()) { taskEnd = age; return false; }
        int tried = 0;
        for (Camp.Job j : jobs) {
            if (skip.contains(j.pos())) continue;
            BlockPos s = Spots.reachStand(level, j.pos(), todd.blockPosition());
            if (s != null) {
                job = j;
                stand = s;
                jobAge = 0;
                tries = 0;
                return true;
            }
            // An unreachable job goes into skip, so the next tick's pass moves on past it; at most
            // six searches fail per tick.
            skip.add(j.pos());
            if (++tried >= 6) return false;     // at most six reach searches per tick
        }
        // Every job has been tried this round: skip is cleared for a fresh pass, and the failure
        // is counted.
        skip.clear();
        if (++fails > 3) {
            // At least two pieces already standing: keep the site.
            boolean anyPiece = jobs.stream().filter(j -> j.work() == Camp.Work.PIECE).count()
                    < ShelterLayout.pieces().size() - 1;
            ToddFangMod.LOGGER.info("[Todd] il cantiere non si raggiunge ({} lavori)", jobs.size());
            if (!anyPiece) todd.camp = null;  // try another site
            taskEnd = age;
        }
        return false;
    }

    /** Sits on the bench by the built campfire, warms his hands and feeds it logs. */
    private void fire(ServerLevel level) {
        // Without a campfire and bench position, or with the fire not built, he wanders instead.
        BlockPos fire = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.CAMPFIRE);
        BlockPos bench = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.BENCH);
        if (fire == null || bench == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, fire)) {
            task = Task.WANDER;
            return;
        }
        BlockPos seat = bench.above();
        // Walks over until within 2 blocks (4 squared) of the seat.
        if (todd.position().distanceToSqr(seat.getCenter()) > 4) {
            todd.legs.goTo(seat, Legs.Pace.WALK, 1.2);
            return;
        }
        todd.legs.stop();
        todd.legs.look(fire.getCenter());

        // work is incremented after the check, so hands are warmed when it passes 20, 110, 200 and
        // so on.
        if (work++ % 90 == 20) todd.playAction(Todd.Action.WARM_HANDS);
        // A log goes in when work reaches 200, 600, 1000, and so on, only if take finds one in
        // stock.
        if (work % 400 == 200 && todd.stock.take(ItemTags.LOGS, 1)) {
            // A log for the fire.
            todd.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, fire, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 1, 1);
        }
    }

    // -- chopping ---------------------------------------------------------------

    private void chop(ServerLevel level) {
        // Like build, he waits out a dig in progress and the pause after it.
        if (todd.mobility.digging()) return;
        if (pause > 0) { pause--; return; }

        hold(new ItemStack(ToddItems.TODD_AXE.get()));

        // A new tree is found whenever the current spot is no longer a log, for example after the
        // top log falls.
        if (spot == null || !level.getBlockState(spot).is(BlockTags.LOGS)) {
            spot = findTree(level);
            if (spot == null) { task = Task.WANDER; return; }
            stand = null;
            // Picks the ground beside the log, on any horizontal side, that is nearest to him.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos g = Spots.ground(level, spot.relative(dir), 2);
                if (g != null && (stand == null || g.distSqr(todd.blockPosition()) < stand.distSqr(todd.blockPosition()))) stand = g;
            }
            if (stand == null) { spot = null; task = Task.WANDER; return; }
        }

        Vec3 c = spot.getCenter();
        // The log must be within 4 blocks of his eyes before he chops.
        if (todd.getEyePosition().distanceToSqr(c) > 16.0) {
            // Stuck, or arrived at the stand yet still out of reach: the tree is dropped, and
            // findTree runs again next tick.
            if (todd.legs.stuck() || (todd.legs.arrived() && todd.position().distanceToSqr(Vec3.atBottomCenterOf(stand)) < 1.0)) { spot = null; return; }
            todd.legs.goTo(stand, Legs.Pace.WALK, 0.5);
            return;
        }

        todd.legs.stop();
        todd.legs.look(c);
        todd.legs.face(c);
        todd.mobility.dig(spot, new ItemStack(ToddItems.TODD_AXE.get()));
        // Waits 10 ticks before the next swing.
        pause = 10;

        BlockPos up = spot.above();
        // Climbs the trunk one log at a time; when none is above, the next tick looks for a new
        // tree.
        spot = level.getBlockState(up).is(BlockTags.LOGS) ? up : null;
    }

    /** The nearest natural tree: a log on dirt, leaves at the top - he does not chop the camp itself. */
    @Nullable
    private BlockPos findTree(ServerLevel level) {
        // Scans a 41 by 11 by 41 box around the camp, or around Todd when there is no camp.
        BlockPos c = todd.camp != null ? todd.camp : todd.blockPosition();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;

        for (BlockPos q : BlockPos.betweenClosed(c.offset(-20, -4, -20), c.offset(20, 6, 20))) {
            if (!level.getBlockState(q).is(BlockTags.LOGS)) continue;
            if (!level.getBlockState(q.below()).is(BlockTags.DIRT)) continue;
            if (todd.camp != null && Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, q)) continue;

            // Skips logs whose trunk top has no natural leaves beside it, such as placed wood.
            int h = trunk(level, q);
            if (h < 0) continue;

            // Trunks taller than five logs count as farther away.
            double d = q.distSqr(todd.blockPosition()) + (h > 5 ? 400 : 0);
            // betweenClosed hands back a reused mutable position, so the winner is copied.
            if (d < bd) { bd = d; best = q.immutable(); }
        }
        return best;
    }

    /** The trunk's height, or -1 unless natural (non-persistent) leaves touch its top log. */
    private static int trunk(ServerLevel level, BlockPos base) {
        // Counts logs upward from the base, stopping at 24.
        int h = 0;
        while (h < 24 && level.getBlockState(base.above(h)).is(BlockTags.LOGS)) h++;

        // The caller checked that base is a log, so h is at least 1 and top is the highest log.
        BlockPos top = base.above(h - 1);
        for (BlockPos n : new BlockPos[]{top.above(), top.north(), top.south(), top.east(), top.west()}) {
            BlockState s = level.getBlockState(n);
            // Only leaves with PERSISTENT false count, which rules out leaves placed by hand.
            if (s.is(BlockTags.LEAVES) && s.hasProperty(LeavesBlock.PERSISTENT)
                    && !s.getValue(LeavesBlock.PERSISTENT)) return h;
        }
        return -1;
    }

    // -- fishing ----------------------------------------------------------------

    /** Fishes from a dry standable block with water to the north. */
    private void fish(ServerLevel level) {
        // The spot must be dry, standable, and have water below the block to its north.
        if (spot == null) {
            spot = find(level, 24, s -> !level.getFluidState(s.below()).is(FluidTags.WATER)
                    && Spots.standable(level, s) && level.getFluidState(s.north().below()).is(FluidTags.WATER));
            if (spot == null) { task = Task.WANDER; return; }
        }

        hold(new ItemStack(Items.FISHING_ROD));

        // He walks until within about 1.4 blocks (2 squared) of the spot.
        if (todd.position().distanceToSqr(spot.getCenter()) > 2) {
            todd.legs.goTo(spot, Legs.Pace.WALK, 0.8);
            return;
        }

        todd.legs.stop();
        // He looks out over the water, three blocks north.
        todd.legs.look(spot.north(3).getCenter());

        // Casts every 120 ticks (6 seconds); each cast has a 30% chance of putting a cod in stock.
        if (++work % 120 == 0) {
            todd.swing(InteractionHand.MAIN_HAND);       // cast
            level.playSound(null, spot, SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.6f, 0.9f);
            if (todd.getRandom().nextFloat() < 0.3f) {
                todd.stock.add(Items.COD, 1);
                level.playSound(null, spot, SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.6f, 1.0f);
            }
        }
    }

    // -- moving about ------------------------------------------------------------

    /** Strolls to a random spot 8 to 26 blocks from the camp (or from where he stands). */
    private void wander(ServerLevel level) {
        BlockPos home = todd.camp != null ? todd.camp : todd.blockPosition();
        // A new destination is rolled when there is none, after more than 60 ticks spent arrived,
        // or when movement is stuck.
        if (spot == null || (todd.legs.arrived() && work++ > 60) || todd.legs.stuck()) {
            // XOR with the walk counter gives every walk a different draw from the same key.
            Rng rng = Loop.friendly(level, Loop.key("wander") ^ ++wanders);
            double a = rng.nextDouble() * Math.PI * 2;
            // A random angle and a distance of 8 to 26 blocks from home.
            double r = 8 + rng.nextDouble() * 18;
            // Spots.ground can return null; spot then stays null and the next tick rolls again.
            spot = Spots.ground(level, home.offset((int)(Math.cos(a) * r), 0, (int)(Math.sin(a) * r)), 6);
            work = 0;
        }
        if (spot != null) todd.legs.goTo(spot, Legs.Pace.STROLL, 1.2);
    }

    // -- sleeping ----------------------------------------------------------------

    private void sleep(ServerLevel level) {
        // Sleeps in the camp bed at night and wakes in the morning or to Mark nearby.
        long time = level.getDayTime() % 24000L;
        // Morning here is any time outside the night window.
        boolean morning = time < 13000 || time > 23000;
        ServerPlayer p = todd.mark();

        if (todd.isSleeping()) {
            // Keeps the task alive while asleep.
            taskEnd = age + 40;
            // Morning wakes him, or Mark heard close by.
            if (morning || (p != null && todd.distanceTo(p) < 6 && todd.senses.heard)) {
                todd.stopSleeping();
                taskEnd = age;
            }
            return;
        }

        BlockPos inside = todd.camp;
        // He must be within about 0.7 blocks (0.5 squared) of the camp centre before he lies down.
        if (todd.position().distanceToSqr(Vec3.atBottomCenterOf(inside)) > 0.5) {
            todd.legs.goTo(inside, Legs.Pace.STROLL, 0.3);
            return;
        }
        todd.legs.stop();
        // Arriving in the morning ends the task instead of sleeping.
        if (morning) { taskEnd = age; return; }

        // Sleep in the camp's bed, if it is there.
        BlockPos head = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.BED_HEAD);
        // He lies down only if the bed block is really there.
        if (head != null && level.getBlockState(head).is(BlockTags.BEDS)) {
            hold(ItemStack.EMPTY);
            todd.startSleeping(head);
        }
    }

    // -- sheltering ---------------------------------------------------------------

    /** Waits out the rain in the tent, or else in the nearest dry spot. */
    private void shelter(ServerLevel level) {
        // The task ends as soon as the rain stops, and stays alive while it keeps raining.
        if (!level.isRaining()) { taskEnd = age; return; }
        taskEnd = Math.max(taskEnd, age + 40);

        if (spot == null) {
            // The camp itself, when its tent is up; otherwise the first hiding spot within 16
            // blocks.
            if (todd.camp != null && Camp.tentUp(level, todd.camp, todd.campQuarter)) spot = todd.camp;
            else {
                List<BlockPos> dry = Spots.hidingSpots(level, todd.blockPosition(), 16, 1);
                // With no dry spot found, he stays where he is.
                spot = dry.isEmpty() ? todd.blockPosition() : dry.get(0);
            }
        }
        if (todd.position().distanceToSqr(Vec3.atBottomCenterOf(spot)) > 1.0) {
            todd.legs.goTo(spot, Legs.Pace.WALK, 0.6);
        } else {
            todd.legs.stop();
        }
    }

    // -- lanterns --------------------------------------------------------------------

    /** Hangs the camp lantern at dusk and takes it down in the morning. */
    private void lantern(ServerLevel level, boolean on) {
        BlockPos inside = todd.camp;
        // He walks to the camp centre with the lantern in hand, then acts once.
        if (todd.position().distanceToSqr(Vec3.atBottomCenterOf(inside)) > 1.0) {
            hold(new ItemStack(Items.LANTERN));
            todd.legs.goTo(inside, Legs.Pace.STROLL, 0.5);
            return;
        }
        todd.legs.stop();

        BlockPos lamp = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.LANTERN);
        // With no lantern position in the layout, the task simply runs out.
        if (lamp == null) return;
        todd.legs.look(lamp.getCenter());

        if (on) {
            // No lantern in stock: ask for one.
            if (!todd.stock.use("lantern", 1)) {
                wanted = "lantern";
                taskEnd = age;
                return;
            }
            Camp.place(level, todd, todd.camp, todd.campQuarter, Camp.lanternPiece());
        } else if (Camp.lanternUp(level, todd.camp, todd.campQuarter)) {
            // Taking the lantern down returns it to stock for the next dusk.
            todd.stock.give("lantern", 1);
            level.removeBlock(lamp, false);
            level.playSound(null, lamp, SoundEvents.LANTERN_BREAK,
                    SoundSource.BLOCKS, .8f, 1f);
            todd.swing(InteractionHand.MAIN_HAND);
        }
        // One attempt either way, then on to something else.
        taskEnd = age;
    }

    // -- search -------------------------------------------------------------------

    /** The nearest block meeting `ok` within `r` of the camp (or of Todd). */
    @Nullable
    private BlockPos find(ServerLevel level, int r, Predicate<BlockPos> ok) {
        // Scans the box r blocks out around the camp (or Todd), 4 down and 6 up, and keeps the
        // position nearest Todd that passes ok.
        BlockPos c = todd.camp != null ? todd.camp : todd.blockPosition();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-r, -4, -r), c.offset(r, 6, r))) {
            if (!ok.test(q)) continue;
            double d = q.distSqr(todd.blockPosition());
            if (d < bd) { bd = d; best = q.immutable(); }
        }
        return best;
    }

    /**
     * Remembers what the chore was doing before stopping it, so doing() can still report it.
     */
    @Override public void stop() {
        if (chore != null) { lastDoing = chore.doing(); chore.stop(); }
        chore = null;
        todd.mobility.cancel();
        hold(ItemStack.EMPTY);
        todd.setEating(false);
    }

    /**
     * Names only the building, fire, chop and fish tasks, plus the chore's own value; other tasks
     * report null.
     */
    @Nullable @Override public String doing() {
        return switch (task) {
            case BUILD -> "build";
            case FIRE -> "fire";
            case CHOP -> "chop";
            case FISH -> "fish";
            case CHORE -> chore == null ? lastDoing : chore.doing();
            default -> null;
        };
    }

    /**
     * Shows the job's work and position while building, the chore's name while one runs, otherwise
     * the task, and flags a missing camp.
     */
    @Override public String describe() {
        String what = task == Task.BUILD && job != null
                ? "BUILD " + job.work() + " " + job.pos().toShortString()
                : chore != null ? chore.name() : String.valueOf(task);
        return what + (todd.camp == null ? " (no camp)" : "");
    }
}
