/*
 * The /todd event register: every Todd event by name and group, run on the calling player through
 * the handlers of ToddCommands and ToddTestCommands or the acts the brain uses, including those no
 * test command reaches (arson, night knock, footsteps, howl, route ambush). Each bark key of Lines
 * and each dialogue node of Tree is an event too. /todd event alone lists them by group; an unknown
 * name is reported and returns 0.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.mind.Scheme;
import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Lines;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.talk.Tree;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.ArsonAct;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HoldAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.SearchAct;
import com.example.toddfang.todd.act.ShadowAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import static com.example.toddfang.cmd.ToddTestCommands.near;
import static com.example.toddfang.cmd.ToddTestCommands.say;

/**
 * Il registro degli eventi: {@code /todd event [nome]}.
 */
final class ToddEvents {

    /** Un evento sul giocatore che lo chiede: 1 se è partito, 0 se no. */
    private interface Run {
        /**
         * The player is resolved by run() before any handler is called, so a source that is not a
         * player fails with a command error and no handler runs; a thrown CommandSyntaxException
         * reaches Brigadier unchanged.
         */
        int run(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException;
    }

    /**
     * The group is read only by list(), to bucket names under a heading; run() uses only the
     * handler.
     */
    private record Event(String group, Run run) {}

    /**
     * Passed as the last argument of every director.go call made from this class.
     */
    private static final String LABEL = "/todd event";
    /**
     * Filled once by the static block below. Insertion order is kept, so the listing and the
     * suggestions follow registration order; registering a name twice replaces its event but keeps
     * the first position.
     */
    private static final Map<String, Event> EVENTS = new LinkedHashMap<>();

    private ToddEvents() {}

    /**
     * Without an argument this lists the events; with one word it looks the name up. A word
     * argument accepts dots, so names such as talk.x or bark.y parse as one token.
     */
    static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.literal("event").executes(ToddEvents::list)
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(EVENTS.keySet(), b))
                        .executes(ToddEvents::run));
    }

    /**
     * Groups appear in the order their first event was registered. Each name gets a leading space,
     * so approach and caught under encounter print as "encounter: approach caught". The listing
     * always returns 1.
     */
    private static int list(CommandContext<CommandSourceStack> c) {
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        EVENTS.forEach((name, e) -> groups.computeIfAbsent(e.group(), g -> new StringBuilder()).append(' ').append(name));
        groups.forEach((g, names) -> say(c, "§e" + g + ":§f" + names));
        return 1;
    }

    /**
     * An unknown name is reported and returns 0 before the player is resolved, so it fails the
     * same way from any source.
     */
    private static int run(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "name");
        Event e = EVENTS.get(name);
        if (e == null) { say(c, "unknown event: " + name + " (/todd event for the list)"); return 0; }
        return e.run().run(c, c.getSource().getPlayerOrException());
    }

    /**
     * Each event lives under one group; re-registering a name moves it into the new group.
     */
    private static void on(String group, String name, Run r) { EVENTS.put(name, new Event(group, r)); }

    /** Todd a dist blocchi (davanti o dietro), con l'atto dato. */
    private static Run act(double dist, boolean front, Mode mode, BiFunction<Todd, ServerPlayer, Act> act, String msg) {
        return (c, p) -> {
            Todd t = near(p, dist, front);
            t.director.go(mode, act.apply(t, p), LABEL);
            say(c, msg);
            return 1;
        };
    }

    /** Todd fermo davanti al giocatore, in scena, per guardarlo. */
    private static Todd held(ServerPlayer p, Todd t) {
        // Returns the same Todd, so a caller can chain on it, as stand.down does with
        // form.standDown().
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), LABEL);
        return t;
    }

    /** La casa nota, o quella dove stai se non ne sa nessuna. */
    private static BlockPos home(ServerPlayer p) {
        // Only the first call records a home. It takes the player's current block, sets the
        // home_seen flag and saves the Bond so the choice persists. Later calls return that stored
        // home even after the player moves.
        Bond b = Bond.of(p);
        if (b.home == null) { b.home = p.blockPosition(); b.setFlag("home_seen", true); b.save(p); }
        return b.home;
    }

    /** Il punto della tua strada che prevede, o null (allora l'evento non parte). */
    @Nullable
    private static BlockPos road(CommandContext<CommandSourceStack> c, Todd t, ServerPlayer p) {
        // A null here makes route.ambush and watch.ahead return 0 before any act is given, though
        // near has already been called for the Todd.
        BlockPos at = Foresight.intercept(t, p);
        if (at == null) say(c, "he doesn't know your road yet (see /todd test habits): take the same road a few times");
        return at;
    }

    static {
        // ---- incontri ----
        on("encounter", "approach", act(20, false, Mode.APPROACH, ApproachAct::new, "he comes to talk"));
        // These two pass a key string to ApproachAct; plain approach uses the two-argument
        // constructor through the method reference.
        on("encounter", "caught", act(12, false, Mode.APPROACH, (t, p) -> new ApproachAct(t, p, "caught"), "he turns around: you were following him"));
        on("encounter", "excuse", act(10, false, Mode.APPROACH, (t, p) -> new ApproachAct(t, p, "excuse"), "he comes with his excuse (run, and he hunts)"));
        // Delegating events return whatever the called command handler returns.
        on("encounter", "knock", (c, p) -> ToddCommands.visit(c, VisitAct.Kind.KNOCK_AND_TALK));
        on("encounter", "visit", (c, p) -> ToddTestCommands.visit(c));
        on("encounter", "intercept", (c, p) -> ToddCommands.intercept(c));
        on("encounter", "knows", (c, p) -> ToddCommands.knows(c));
        on("encounter", "companion", (c, p) -> ToddCommands.companion(c));
        on("encounter", "help.fight", act(4, true, Mode.COMPANION, (t, p) -> new CompanionAct(t, p, true), "the brief pact: he fights beside you"));
        // ---- dialoghi: ogni nodo ----
        on("talk", "talk", (c, p) -> ToddCommands.talk(c, null));
        // Copying into a TreeSet registers the talk.* events alphabetically, whatever order Tree's
        // map has. Each lambda captures its own id from the loop variable.
        for (String id : new TreeSet<>(Tree.all().keySet()))
            on("talk", "talk." + id, (c, p) -> ToddCommands.talk(c, id));
        // ---- schemi (letali) ----
        on("scheme", "wait", act(30, false, Mode.SHADOW, ShadowAct::new, "he waits for the moment, shadowing you (he keeps it up only while an encounter is near)"));
        // The scheme variant is chosen by the Scheme constant passed to the shared ambush handler.
        on("scheme", "backstab", (c, p) -> ToddCommands.ambush(c, Scheme.BACKSTAB));
        on("scheme", "after.victory", (c, p) -> ToddCommands.ambush(c, Scheme.AFTER_VICTORY));
        on("scheme", "sleep.knife", (c, p) -> ToddCommands.sleep(c, true));
        on("scheme", "sedative", (c, p) -> ToddCommands.sleep(c, false));
        on("scheme", "home.ambush", (c, p) -> ToddCommands.visit(c, VisitAct.Kind.WAIT_INSIDE));
        on("scheme", "open.hunt", act(24, false, Mode.HUNT, (t, p) -> new HuntAct(t, p, "open"), "the open hunt"));
        // A Todd is taken 30 blocks away on the far side (front false); he gets his AmbushAct only
        // when a road point is known.
        on("scheme", "route.ambush", (c, p) -> {
            Todd t = near(p, 30, false);
            BlockPos at = road(c, t, p);
            if (at == null) return 0;
            t.director.go(Mode.AMBUSH, new AmbushAct(t, p, Scheme.ROUTE_AMBUSH, at), LABEL);
            say(c, "he waits on your road at " + at.toShortString());
            return 1;
        });
        on("scheme", "sleep.attack", (c, p) -> ToddCommands.sleepAttack(c));
        // The home is fixed before the act is built, so the message and ArsonAct use the same
        // position. The inner lambda names its player q because a lambda parameter cannot reuse
        // the name p already in scope. The Run made by act is used once and discarded.
        on("scheme", "arson", (c, p) -> {
            BlockPos home = home(p);
            return act(30, false, Mode.VISIT, (t, q) -> new ArsonAct(t, q, home), "he sets fire around your home at " + home.toShortString()).run(c, p);
        });
        // ---- segnali ----
        on("signal", "watch", act(40, false, Mode.WATCH, (t, p) -> new WatchAct(t), "he watches you from afar"));
        on("signal", "watch.ahead", (c, p) -> {
            Todd t = near(p, 40, false);
            BlockPos at = road(c, t, p);
            if (at == null) return 0;
            t.director.go(Mode.WATCH, new WatchAct(t, at), LABEL);
            say(c, "he'll be where you're heading: " + at.toShortString());
            return 1;
        });
        on("signal", "night.knock", (c, p) -> {
            // Called only so a home is recorded when none is known; its result is not used.
            home(p);
            return act(16, false, Mode.VISIT, (t, q) -> new VisitAct(t, q, VisitAct.Kind.KNOCK_ONLY), "close your door: he knocks and leaves").run(c, p);
        });
        on("signal", "footsteps", (c, p) -> {
            // No mode change here: only the brain call runs, on whichever Todd near returns.
            near(p, 40, false).brain.footstepsBehind(p.serverLevel(), p);
            say(c, "footsteps behind you");
            return 1;
        });
        on("signal", "howl", (c, p) -> {
            Todd t = held(p, ToddTestCommands.wolf(p, 30));
            t.triggerWolfAnim("howl");
            // A null player in playSound sends the sound to every listener in range, the asking
            // player included; volume 3, pitch 0.55.
            p.serverLevel().playSound(null, t.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.HOSTILE, 3, 0.55f);
            say(c, "the wolf howls");
            return 1;
        });
        on("signal", "wolf.circle", (c, p) -> {
            Todd t = ToddTestCommands.wolf(p, 30);
            // Unlike howl, the wolf is not held first but sent straight into SHADOW.
            t.director.go(Mode.SHADOW, new ShadowAct(t, p), LABEL);
            say(c, "the wolf circles you");
            return 1;
        });
        // ---- caccia ----
        on("hunt", "hunt", (c, p) -> ToddCommands.hunt(c, 18, false));
        on("hunt", "knives", (c, p) -> ToddCommands.hunt(c, 13, true));
        on("hunt", "chase", (c, p) -> ToddTestCommands.chase(c));
        // search and siege differ only in the true flag and the extra block position given to
        // SearchAct.
        on("hunt", "search", act(24, false, Mode.SEARCH, (t, p) -> new SearchAct(t, p, p.position(), Vec3.ZERO, false), "he searches for you"));
        on("hunt", "siege", act(24, false, Mode.SEARCH, (t, p) -> new SearchAct(t, p, p.position(), Vec3.ZERO, true, p.blockPosition()), "he lays siege where you stand"));
        on("hunt", "fall", (c, p) -> ToddCommands.cutscene(c, false));
        on("hunt", "fall.near", (c, p) -> ToddCommands.cutscene(c, true));
        on("hunt", "flee", act(10, true, Mode.FLEE, (t, p) -> new FleeAct(t, p), "he runs from you"));
        // ---- messinscene ----
        on("scene", "scene.wont_wait", (c, p) -> scene(c, Scenes.playNonAspetto(near(p, 12, false), p)));
        on("scene", "scene.sedative", (c, p) -> scene(c, Scenes.playSleep(near(p, 2, false), p)));
        on("scene", "scene.sleep", (c, p) -> scene(c, Scenes.playSonno(near(p, 2, false), p)));
        // ---- lupo ----
        on("wolf", "transform", (c, p) -> ToddCommands.wolf(c));
        on("wolf", "wolf.hunt", (c, p) -> {
            // 1200 ticks is one minute and amplifier 4 is level V; both trailing false flags make
            // the effect non-ambient and hide its particles.
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 4, false, false));
            Todd t = ToddTestCommands.wolf(p, 12);
            t.director.go(Mode.HUNT, new HuntAct(t, p, "wolf"), LABEL);
            say(c, "the wolf hunts you (a minute of Resistance V)");
            return 1;
        });
        on("wolf", "survive", (c, p) -> ToddTestCommands.survive(c));
        on("wolf", "stand.down", (c, p) -> {
            held(p, near(p, 6, true)).form.standDown();
            say(c, "back to a man, bandage off");
            return 1;
        });
        // ---- corpo ----
        on("body", "wink", (c, p) -> ToddTestCommands.wink(c));
        on("body", "bandaged", (c, p) -> ToddTestCommands.bandaged(c));
        on("body", "eyes", (c, p) -> {
            Todd t = held(p, near(p, 4, true));
            // A toggle: running the event twice restores the earlier state.
            t.setGlowEyes(!t.glowEyes());
            say(c, "glowing eyes: " + t.glowEyes());
            return 1;
        });
        // One event for each Todd.Action constant. Locale.ROOT lowercasing keeps the names the
        // same under any default locale.
        for (Todd.Action a : Todd.Action.values())
            on("body", "action." + a.name().toLowerCase(Locale.ROOT), (c, p) -> {
                Todd t = held(p, near(p, 4, true));
                // The action is scheduled through delayed with 8, not played within this call.
                t.delayed(8, () -> t.playAction(a));
                say(c, "he does " + a);
                return 1;
            });
        // ---- battute ----
        for (String key : new TreeSet<>(Lines.keys()))
            if (!key.startsWith("doing.") && !key.startsWith("knows."))
                on("bark", "bark." + key, (c, p) -> {
                    // not held in SCENE: a hostile mode would pick his lines at random
                    Talk.bark(near(p, 4, true), p, key);
                    return 1;
                });
        // ---- affermazioni scoperte ----
        for (Claims.Claim cl : Claims.Claim.values())
            on("claim", "lie." + cl.name().toLowerCase(Locale.ROOT), (c, p) -> {
                // The returned Todd is not used; the call only ensures one is near before the
                // claim is made and then contradicted, in that order.
                near(p, 5, true);
                Claims.make(p, cl);
                Claims.contradicted(p, cl);
                say(c, "he caught you lying: " + cl);
                return 1;
            });
        // ---- mondo ----
        on("world", "summon", (c, p) -> ToddCommands.summon(c, false));
        on("world", "here", (c, p) -> ToddCommands.summon(c, true));
        on("world", "relocate", (c, p) -> {
            // A Todd already loaded on the server is preferred; near is the fallback.
            Todd t = Arrival.loadedTodd(p.getServer());
            if (t == null) t = near(p, 8, false);
            Vec3 was = t.position();
            Arrival.relocateNear(t, p);
            // relocateNear leaves him where he was when it finds no spot
            if (t.position().equals(was)) { say(c, "no spot out of sight at 80+ blocks"); return 0; }
            say(c, "he moves somewhere near you, out of sight");
            return 1;
        });
        on("world", "encounter", (c, p) -> {
            Bond b = Bond.of(p);
            // Saving right after forceNow keeps the forced encounter in the stored Bond.
            b.pacing.forceNow();
            b.save(p);
            say(c, "the next encounter is now");
            return 1;
        });
        on("world", "slip", (c, p) -> ToddCommands.slip(c));
        on("world", "god", (c, p) -> ToddTestCommands.god(c));
        on("world", "loop", (c, p) -> {
            // The marker goes only to the asking player.
            Net.send(p, new Net.Loop());
            say(c, "the loop marker: the fear clock resets");
            return 1;
        });
    }

    /**
     * A scene that did not start returns 0, like the other events that fail.
     */
    private static int scene(CommandContext<CommandSourceStack> c, boolean ok) {
        say(c, ok ? "the scene plays" : "the scene won't start (creative? another scene running?)");
        return ok ? 1 : 0;
    }
}
