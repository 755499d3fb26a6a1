/*
 * Registers the /todd operator command tree with Brigadier and routes each literal to a static
 * handler that reads or rewrites one player's stored relationship with Todd, or places Todd near
 * that player and hands his director a scripted act. Most handlers share the same order: get the
 * calling player (which fails for non-player sources), place or find Todd through near(), start a
 * mode with director.go, then report back with say(). Per-player state lives in Bond, Tracks and
 * Claims, while Chronicle is fetched globally and may be null. Each handler returns 1 on success
 * and 0 when the test cannot run, following the Brigadier convention.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.SleepKnife;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.InterceptAct;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Claims;
import com.example.toddfang.world.Tracks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * /todd: test commands for the mind, gated on op level 2.
 */
public final class ToddCommands {
    /**
     * Private constructor so the class is only used through its static methods.
     */
    private ToddCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand below it needs op
        // level 2. Branches that take an argument (intent, talk node) read it by the same name
        // given to Commands.argument.
        d.register(Commands.literal("todd").requires(s -> s.hasPermission(2))
                .then(Commands.literal("brain").executes(ToddCommands::brain))
                .then(Commands.literal("summon").executes(c -> summon(c, false)))
                .then(Commands.literal("here").executes(c -> summon(c, true)))
                .then(Commands.literal("reset").executes(ToddCommands::reset))
                .then(Commands.literal("intent")
                        .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ToddCommands::intent)))
                .then(Commands.literal("encounter").executes(ToddCommands::encounter))
                .then(Commands.literal("test")
                        .then(Commands.literal("speed").executes(ToddCommands::speed))
                        .then(Commands.literal("talk").executes(c -> talk(c, null))
                                .then(Commands.argument("node", StringArgumentType.word())
                                        .executes(c -> talk(c, StringArgumentType.getString(c, "node")))))
                        .then(Commands.literal("hunt").executes(c -> hunt(c, 18, false)))
                        .then(Commands.literal("knives").executes(c -> hunt(c, 13, true)))
                        .then(Commands.literal("ambush").executes(c -> ambush(c, Scheme.BACKSTAB)))
                        .then(Commands.literal("victory").executes(c -> ambush(c, Scheme.AFTER_VICTORY)))
                        .then(Commands.literal("sleep").executes(c -> sleep(c, false))
                                .then(Commands.literal("throw").executes(c -> sleep(c, true))))
                        .then(Commands.literal("cutscene").executes(c -> cutscene(c, false))
                                .then(Commands.literal("near").executes(c -> cutscene(c, true))))
                        .then(Commands.literal("wolf").executes(ToddCommands::wolf))
                        .then(Commands.literal("knock").executes(c -> visit(c, VisitAct.Kind.KNOCK_AND_TALK)))
                        .then(Commands.literal("homeambush").executes(c -> visit(c, VisitAct.Kind.WAIT_INSIDE)))
                        .then(Commands.literal("slip").executes(ToddCommands::slip))
                        .then(Commands.literal("intercept").executes(ToddCommands::intercept))
                        .then(Commands.literal("knows").executes(ToddCommands::knows))
                        .then(Commands.literal("companion").executes(ToddCommands::companion))
                        .then(Commands.literal("sleepattack").executes(ToddCommands::sleepAttack))));
    }

    private static void say(CommandContext<CommandSourceStack> c, String s) {
        // The false argument stops the feedback from being broadcast to other operators, so only
        // the caller sees it.
        c.getSource().sendSuccess(() -> Component.literal("[Todd] " + s), false);
    }

    @Nullable
    private static Todd todd(ServerPlayer p) {
        // May return null when no Todd entity is loaded on the server, so every caller must check
        // before using the result.
        return Arrival.loadedTodd(p.getServer());
    }

    /** Teleports the loaded Todd behind the player, or spawns one there, and marks the player. */
    private static Todd near(ServerPlayer p, double dist) {
        Todd t = todd(p);
        ServerLevel level = p.serverLevel();
        // Spots may find no suitable block, giving null; the fallback then takes the point dist
        // blocks straight behind the look direction, which can be inside terrain.
        BlockPos at = Spots.behindPlayer(level, p, dist);
        Vec3 pos = at != null ? Vec3.atBottomCenterOf(at)
                : p.position().add(p.getLookAngle().scale(-dist));
        // A Todd loaded in a different dimension is not moved, so a new one is created in the
        // player's level instead.
        if (t != null && t.level() == level) {
            t.teleportTo(pos.x, pos.y, pos.z);
        } else {
            t = ToddRegistry.TODD.get().create(level);
            t.moveTo(pos.x, pos.y, pos.z, 0, 0);
            level.addFreshEntity(t);
        }
        // Every path marks the player, so all test commands aim Todd at the caller regardless of
        // any earlier mark.
        t.setMark(p);
        return t;
    }

    // ---------------------------------------------------------------- brain

    private static int brain(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = todd(p);
        Bond b = Bond.of(p);
        Chronicle ch = Chronicle.get();
        // Converts day time to a day count with 24000 ticks per Minecraft day, e.g. 50000 gives
        // day 2; used only for the chronicle line.
        long day = p.level().getDayTime() / 24000L;
        say(c, "theory " + b.theory.describe() + " | dominant " + b.theory.dominant());
        // A negative toEncounter value means no encounter is scheduled and prints "-"; otherwise
        // ticks become whole seconds by integer division, e.g. 250 gives "12 s".
        say(c, "intent " + Math.round(b.intent.value() * 100) + " ("
                + b.intent.phase() + "), talks " + b.talks
                + ", has known you for " + Math.round(b.knownMinutes()) + " min"
                + ", next encounter in "
                + (b.pacing.toEncounter() < 0 ? "-" : b.pacing.toEncounter() / 20 + " s"));
        say(c, "reasons to kill you: " + b.theory.graves()
                + (b.theory.lastGrave() == null ? "" : " (last " + b.theory.lastGrave() + ")")
                + " | claims to verify: " + Claims.describe(p));
        say(c, "habits: " + Tracks.habits(p).describe()
                + ", 'I know' line in " + b.knowsCooldown + " s");
        if (ch != null) {
            // told is printed in binary digits, so each set bit shows separately rather than as a
            // single decimal number.
            say(c, "chronicle: " + ch.describe(p.getUUID(), day)
                    + ", told this loop " + Integer.toBinaryString(b.told));
        }
        // The relationship lines above print even without an entity, because they come from the
        // player's stored data rather than from Todd.
        if (t == null) { say(c, "no Todd loaded"); return 1; }
        say(c, "mode " + t.mode() + " (" + (t.director.modeAge() / 20) + " s): "
                + (t.director.act() == null ? "" : t.director.act().describe())
                + " | at " + Math.round(t.distanceTo(p)) + " blocks"
                + " | health " + Math.round(t.getHealth())
                + " | knives " + t.knives.count());
        say(c, "last decision: " + t.brain.lastDecision);
        say(c, "why: " + t.brain.motive);
        say(c, "hunger " + Math.round(t.needs.value() * 100) + "%, stock: "
                + t.stock.describe() + (t.veiled() ? " | veiled" : ""));
        // Only the first five history entries are printed; the loop still walks the whole list.
        int n = 0;
        for (String h : t.director.history()) {
            if (n++ < 5) say(c, "  " + h);
        }
        return 1;
    }

    // ---------------------------------------------------------------- summon

    static int summon(CommandContext<CommandSourceStack> c, boolean here) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // For "here" near() does all the work; for "summon" the far spot is found first, so a
        // failure returns 0 before any Todd is spawned or moved.
        Todd t = here ? near(p, 8) : null;
        if (!here) {
            Vec3 at = Arrival.farSpot(p.serverLevel(), p, 96, 136);
            if (at == null) { say(c, "no spot out of sight at 96+ blocks"); return 0; }
            // near() is still used so an existing Todd is reused or a new one created and the
            // player marked; the teleport then moves him out to the far spot.
            t = near(p, 8);
            t.teleportTo(at.x, at.y, at.z);
        }
        say(c, "Todd at " + Math.round(t.distanceTo(p)) + " blocks");
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond.wipe(p);
        Tracks.wipe(p);
        Claims.wipe(p);
        Chronicle ch = Chronicle.get();
        // The chronicle wipe takes no player, so unlike the three per-player wipes above it clears
        // the chronicle for everyone.
        if (ch != null) ch.wipe();
        Todd t = todd(p);
        if (t != null) t.discard();
        say(c, "Todd forgotten: relationship, loop chronicle and Todd himself");
        return 1;
    }

    private static int intent(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond b = Bond.of(p);
        // The argument is 0 to 100 and stored as a fraction, e.g. 80 becomes 0.8.
        b.intent.set(IntegerArgumentType.getInteger(c, "percent") / 100.0);
        b.met = true;
        // Raises, never lowers, the acquaintance values so the new intent reads as an established
        // relationship; 30000 ticks is 25 minutes at 20 ticks per second.
        b.talks = Math.max(b.talks, 2);
        b.knownTicks = Math.max(b.knownTicks, 30000L);
        // Changes to the Bond are only kept once saved back to the player.
        b.save(p);
        say(c, "intent " + Math.round(b.intent.value() * 100) + " (" + b.intent.phase()
                + "). Note: the theory slowly pulls it back where it wants.");
        return 1;
    }

    private static int encounter(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond b = Bond.of(p);
        // Only the pacing timer is forced; the brain still chooses what happens, as the reply
        // explains.
        b.pacing.forceNow();
        b.save(p);
        say(c, "the next encounter is now (the brain decides, within a couple of seconds, if Todd is calm)");
        return 1;
    }

    // --------------------------------------------------------------- tests

    /**
     * Makes Todd hunt the player for twelve seconds and reports the average
     * horizontal speeds of both.
     */
    private static int speed(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 24);
        // so the player survives the hits and the number is pure speed
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 3, false, false));
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test speed");
        // Fields are reached by index from the callbacks below; an array lets the lambdas change
        // values they cannot reassign.
        double[] acc = new double[6];  // Todd sum, Todd peak, seconds measured, player sum
        // Holds the previous positions of Todd and the player, shared across all twelve callbacks
        // so each measures only the last second of movement.
        Vec3[] last = { t.position(), p.position() };
        for (int s = 1; s <= 12; s++) {
            final int sec = s;
            // Schedules one callback per second at 20, 40 ... 240 ticks, so each horizontal
            // distance is metres moved in one second, i.e. m/s.
            t.delayed(20 * s, () -> {
                double dt = horizontal(t.position(), last[0]);
                double dp = horizontal(p.position(), last[1]);
                last[0] = t.position();
                last[1] = p.position();
                // Seconds 1 and 2 are skipped as start-up, and samples are kept only while Todd is
                // still hunting and more than 3 blocks away, so time spent at the player or in
                // another mode does not drag the average down.
                if (sec > 2 && t.mode() == Mode.HUNT && t.distanceTo(p) > 3) {
                    acc[0] += dt;
                    acc[1] = Math.max(acc[1], dt);
                    acc[2]++;
                    acc[3] += dp;
                }
                if (sec == 12) {
                    // Guards against division by zero when no second qualified; e.g. eight samples
                    // totalling 44 m give 5.5 m/s. The player's average uses the same count, so it
                    // covers only the qualifying seconds.
                    double n = Math.max(1, acc[2]);
                    // Sent straight to the player, since the command context is long finished by
                    // the time this runs.
                    p.sendSystemMessage(Component.literal(String.format(
                            "[Todd] average speed %.1f m/s (peak %.1f), yours %.1f m/s, %d seconds measured",
                            acc[0] / n, acc[1], acc[3] / n, (int) acc[2])));
                    ToddFangMod.LOGGER.info(
                            "[Todd] test speed: todd {} m/s (peak {}), player {} m/s",
                            acc[0] / n, acc[1], acc[3] / n);
                    // Ends the test by sending Todd away, whatever mode he was in.
                    t.director.go(Mode.LEAVE, "test over");
                }
            });
        }
        say(c, "run (sprint, jump): numbers in 12 seconds. Running straight on flat ground is the case that matters.");
        return 1;
    }

    /** Todd waits for the player at the point he predicts on the player's route. */
    static int intercept(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // Todd is placed 30 blocks behind even when the prediction then fails, so he stays there
        // after a 0 return.
        Todd t = near(p, 30);
        BlockPos at = Foresight.intercept(t, p);
        Habits h = Tracks.habits(p);
        if (at == null) {
            say(c, "he doesn't know where you're going (" + h.describe()
                    + "). Walk straight while he watches you, or take the same road a few times.");
            return 0;
        }
        t.director.go(Mode.INTERCEPT,
                new InterceptAct(t, p, at),
                "/todd test intercept");
        say(c, "waiting for you at " + at.toShortString() + " ("
                + Math.round(Math.sqrt(at.distToCenterSqr(p.position())))
                + " blocks): keep going your way");
        return 1;
    }

    /** Todd keeps the player company. */
    static int companion(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 4);
        t.director.go(Mode.COMPANION,
                new CompanionAct(t, p),
                "/todd test companion");
        say(c, "he keeps you company: fight a monster with him. With /todd intent 80 first,"
                + " he tries to kill you after the win (turn your back on him)");
        return 1;
    }

    static int knows(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 5);
        Bond b = Bond.of(p);
        // Clears the cooldown so the line can be spoken immediately, and saves so the cleared
        // value persists.
        b.knowsCooldown = 0;
        b.save(p);
        // The Rng is seeded from the player's tick count; a null line means the habits gave
        // nothing specific to say.
        String line = Foresight.knowsLine(t, p, new Rng(p.tickCount));
        if (line == null) {
            say(c, "he doesn't know anything specific yet (" + Tracks.habits(p).describe() + ")");
            return 0;
        }
        Talk.say(t, p, line);
        return 1;
    }

    static int sleepAttack(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond b = Bond.of(p);
        // Home is only set from a respawn position; without one, whatever home the Bond already
        // holds is left unchanged.
        if (p.getRespawnPosition() != null) {
            b.home = p.getRespawnPosition();
            b.setFlag("home_seen", true);
            b.save(p);
        }
        Todd t = near(p, 16);
        t.director.go(Mode.AMBUSH, new SleepAct(t, p),
                "/todd test sleepattack");
        say(c, "he waits outside: is it night? go to bed. (time set 13000 if needed)");
        return 1;
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        // Ignores y so jumping and slopes do not count towards speed.
        return Math.hypot(a.x - b.x, a.z - b.z);
    }

    static int talk(CommandContext<CommandSourceStack> c, @Nullable String node)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 3);
        // A null node lets TalkAct choose where to start; otherwise the given word names the
        // starting node.
        t.director.go(Mode.TALK, new TalkAct(t, p, node), "/todd test talk");
        return 1;
    }

    static int hunt(CommandContext<CommandSourceStack> c, double dist, boolean knives)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // dist is 18 for a plain hunt and 13 for the knife test, as passed from register.
        Todd t = near(p, dist);
        if (knives) {
            // Resistance III for 30 s, so the knife hits can be survived
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 2, false, true));
        }
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test hunt");
        say(c, knives ? "Todd at 13 blocks: run, the knives go for the thigh (Resistance III for 30 s)"
                : "Todd is hunting you");
        return 1;
    }

    static int ambush(CommandContext<CommandSourceStack> c, Scheme s) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // AFTER_VICTORY starts him 3 blocks away, close enough for the back-turn; BACKSTAB starts
        // him 30 blocks behind.
        Todd t = near(p, s == Scheme.AFTER_VICTORY ? 3 : 30);
        t.director.go(Mode.AMBUSH, new AmbushAct(t, p, s), "/todd test " + s);
        say(c, s == Scheme.AFTER_VICTORY
                ? "after the victory: turn your back on him"
                : "ambush: Todd is 30 blocks behind you. Keep doing your thing... or turn around.");
        return 1;
    }

    static int sleep(CommandContext<CommandSourceStack> c, boolean thrown) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // the milk has to be there for it to be tested
        if (!p.getInventory().contains(new ItemStack(Items.MILK_BUCKET))) {
            p.getInventory().add(new ItemStack(Items.MILK_BUCKET));
        }
        if (thrown) {
            Todd t = near(p, 14);
            t.director.go(Mode.AMBUSH, new AmbushAct(t, p, Scheme.SLEEP_KNIFE), "/todd test sleep throw");
            say(c, "Todd 14 blocks behind you, with the sedative. Milk cures you (and he has to explain himself).");
        } else {
            Todd t = near(p, 10);
            // The dose is applied at once, with no act started, so Todd just stands 10 blocks
            // behind while it runs.
            SleepKnife.dose(p, t);
            say(c, "you're already drugged: 9 seconds. Drink the milk for the excuse, or wait.");
        }
        return 1;
    }

    static int cutscene(CommandContext<CommandSourceStack> c, boolean near) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, near ? 4 : 14);
        // The hunt is started before the fall so Todd is already chasing when the fall begins; the
        // near flag only changes the start distance, 4 or 14 blocks.
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test cutscene");
        ChaseRun.fall(p);
        say(c, near ? "you fall with Todd at 4 blocks: close version"
                : "you fall with Todd at 14 blocks: you'll see him coming");
        return 1;
    }

    static int wolf(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 10);
        // TransformAct gets only Todd, not the player; the player is tied in only through the mark
        // set by near().
        t.director.go(Mode.TRANSFORM, new TransformAct(t), "/todd test wolf");
        return 1;
    }

    static int visit(CommandContext<CommandSourceStack> c, VisitAct.Kind k)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond b = Bond.of(p);
        // Home is stored as the block the player stands on, so the visit acts use this spot as the
        // house.
        b.home = p.blockPosition(); // set home on top of you, for the test
        b.save(p);
        // WAIT_INSIDE starts Todd 20 blocks away and KNOCK_AND_TALK 16.
        Todd t = near(p, k == VisitAct.Kind.WAIT_INSIDE ? 20 : 16);
        t.director.go(Mode.VISIT, new VisitAct(t, p, k), "/todd test " + k);
        say(c, k == VisitAct.Kind.WAIT_INSIDE
                ? "your home is here: walk 15+ blocks away, he goes in and waits. Then come back."
                : "your home is here: close the door (wooden, within 12 blocks). He'll knock; open to talk to him.");
        return 1;
    }

    static int slip(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Chronicle ch = Chronicle.get();
        if (ch != null) {
            // Records every Fact for this player in the shared chronicle; with no chronicle loaded
            // this step is skipped and only the Bond changes below apply.
            for (Fact f : Fact.values()) ch.learn(p.getUUID(), f);
        }
        Bond b = Bond.of(p);
        b.told = 0;   // but in this loop he told you nothing
        // With met false and told cleared, Todd treats the player as new in this loop while the
        // chronicle says they know everything.
        b.met = false;
        b.save(p);
        say(c, "now you know everything about Todd from \"another loop\", and in this one he told you nothing. /todd test talk and try saying his name.");
        return 1;
    }
}
