/*
 * Registers the operator-only /todd command tree, which either changes a player's stored Bond
 * state directly (phase, evidence, theory) or places Todd near the player and forces a scripted
 * mode or act so one behaviour can be watched on demand. Every handler first resolves the calling
 * player, usually calls near() to reuse or spawn Todd and bind him to that player, then hands him
 * to t.director.go with a mode, an act and a label naming the command. Handlers that edit the Bond
 * always call b.save(p) before reporting, so the change persists. All feedback goes to the caller
 * through say(); a return of 1 means it worked, 0 means the input was rejected or the action did
 * not start.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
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
import com.example.toddfang.world.Tracks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Comandi di prova (op): {@code /todd test ...} per le messinscene,
 * {@code /todd ...} per lo stato (phase/evidence/theory).
 */
public final class ToddTestCommands {

    /** Le righe mostrate da /todd help. */
    private static final String[][] HELP = {
        {"/todd help", "this list"},
        {"/todd event [name]", "EVERY Todd event on command (no name: the list by group; tab completes)"},
        {"/todd config", "the config values in use"},
        {"/todd brain", "theory, intent, reasons, claims to verify, habits, mode, decisions"},
        {"/todd phase friend|wary|lethal", "set the relationship state now (lethal adds a reason)"},
        {"/todd evidence <evidence>", "one piece of evidence on the theory (e.g. CAUGHT_LYING, FOLLOWING_ME, KNEW_THE_UNTOLD)"},
        {"/todd theory <hypothesis> <0-100>", "set a hypothesis (HARMLESS PREY THIEF PREDATOR SPY MONSTER)"},
        {"/todd test wink", "the closed eye, in front of you"},
        {"/todd test opinion <hypothesis>", "closed eye + the line for that change of mind"},
        {"/todd test claim <claim>", "records a claim to verify (HEADING_HOME NOT_AT_TENT NOTHING_IN_BAG WILL_LEAVE LIVES_NEARBY)"},
        {"/todd test lie <claim>", "as if he caught you lying about that claim"},
        {"/todd test habits", "what he knows of your habits (places by time of day, mine, road from here)"},
        {"/todd test learn", "reads all your tracks now (to try the foresight without waiting)"},
        {"/todd test intercept", "waits for you further along your road"},
        {"/todd test knows", "an 'I know something about you' line"},
        {"/todd test companion", "the travel companion"},
        {"/todd test talk companion.ask", "the companion question, with the dialogue"},
        {"/todd test sleepattack", "waits for you to sleep (at night, then bed)"},
        {"/todd test visit", "he found your home: arrives from afar, knocks, and tells you on the first visit (stay inside, wooden door)"},
        {"/todd test scene sleep|sedative|wont_wait", "a cutscene right now"},
        {"/todd test chase", "una caccia in cui non muori (barra del fiato, corsa, battito)"},
        {"/todd test mode watch|shadow|search|flee|routine|leave", "a mode on command (for the heartbeat: hear the difference)"},
        {"/todd test wolfnow", "the wolf right now, no transformation, standing in front of you"},
        {"/todd test wolfmove <anim>", "the standing wolf does: bite leap claw attack smash howl hurt"},
        {"/todd test wolfhunt", "the wolf hunts you (you're protected: watch it leap and bite)"},
        {"/todd test survive", "Todd drops to zero: the theory decides (wolf or fake death)"},
        {"/todd test bandaged", "Todd bandaged yes/no"},
        {"/todd test god", "10 minutes you can't die (to watch calmly)"},
        {"/todd test speed|talk|hunt|knives|ambush|victory|sleep|cutscene|wolf|knock|homeambush|slip", "the earlier tests"},
        {"/todd intent <0-100> | encounter | summon | here | reset", "the earlier helpers"},
    };

    /**
     * Tab completion for every Theory.Hyp name; completion only suggests, so handlers still check
     * the typed word with parse().
     */
    private static final SuggestionProvider<CommandSourceStack> HYPS = (c, b) -> SharedSuggestionProvider.suggest(
        Arrays.stream(Theory.Hyp.values()).map(Enum::name), b);

    /**
     * Tab completion for every Theory.Evidence name, used by /todd evidence.
     */
    private static final SuggestionProvider<CommandSourceStack> EVIDENCE = (c, b) -> SharedSuggestionProvider.suggest(
        Arrays.stream(Theory.Evidence.values()).map(Enum::name), b);

    private ToddTestCommands() {}

    /**
     * Builds the test subtree first and then attaches it under /todd, so the permission check on
     * the root also covers every test command and the ToddEvents node.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        LiteralArgumentBuilder<CommandSourceStack> test = Commands.literal("test")
            .then(Commands.literal("wink").executes(ToddTestCommands::wink))
            .then(Commands.literal("opinion").then(Commands.argument("hyp", StringArgumentType.word()).suggests(HYPS)
                .executes(ToddTestCommands::opinion)))
            .then(Commands.literal("claim").then(Commands.argument("claim", StringArgumentType.word()).suggests(CLAIMS)
                .executes(c -> claim(c, false))))
            .then(Commands.literal("lie").then(Commands.argument("claim", StringArgumentType.word()).suggests(CLAIMS)
                .executes(c -> claim(c, true))))
            .then(Commands.literal("habits").executes(ToddTestCommands::habits))
            .then(Commands.literal("learn").executes(ToddTestCommands::learn))
            .then(Commands.literal("scene").then(Commands.argument("id", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"sleep", "sedative", "wont_wait"}, b))
                .executes(ToddTestCommands::scene)))
            .then(Commands.literal("chase").executes(ToddTestCommands::chase))
            .then(Commands.literal("mode").then(Commands.argument("mode", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"watch", "shadow", "search", "flee", "routine", "leave"}, b))
                .executes(ToddTestCommands::mode)))
            .then(Commands.literal("wolfnow").executes(ToddTestCommands::wolfNow))
            .then(Commands.literal("wolfmove").then(Commands.argument("anim", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"bite", "leap", "claw", "attack", "smash", "howl", "hurt"}, b))
                .executes(ToddTestCommands::wolfMove)))
            .then(Commands.literal("wolfhunt").executes(ToddTestCommands::wolfHunt))
            .then(Commands.literal("survive").executes(ToddTestCommands::survive))
            .then(Commands.literal("bandaged").executes(ToddTestCommands::bandaged))
            .then(Commands.literal("god").executes(ToddTestCommands::god))
            .then(Commands.literal("visit").executes(ToddTestCommands::visit));

        // l'albero /todd
        d.register(Commands.literal("todd").requires(s -> s.hasPermission(2))
            .then(Commands.literal("help").executes(ToddTestCommands::help))
            // la config in uso
            .then(Commands.literal("config").executes(c -> {
                // The reply is whatever ToddConfig.describe() returns, sent as one line.
                say(c, ToddConfig.describe());
                return 1;
            }))
            .then(Commands.literal("phase")
                .then(Commands.argument("phase", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"friend", "wary", "lethal"}, b))
                    .executes(ToddTestCommands::phase)))
            .then(Commands.literal("evidence")
                .then(Commands.argument("e", StringArgumentType.word()).suggests(EVIDENCE)
                    .executes(ToddTestCommands::evidence)))
            .then(Commands.literal("theory")
                .then(Commands.argument("hyp", StringArgumentType.word()).suggests(HYPS)
                    .then(Commands.argument("v", IntegerArgumentType.integer(0, 100))
                        .executes(ToddTestCommands::theory))))
            // il registro degli eventi
            .then(ToddEvents.node())
            .then(test));
    }

    /**
     * Claim names for tab completion on test claim and test lie; register only runs after class
     * initialisation, so this field is already set when the tree is built.
     */
    private static final SuggestionProvider<CommandSourceStack> CLAIMS = (c, b) -> SharedSuggestionProvider.suggest(
        Arrays.stream(Claims.Claim.values()).map(Enum::name), b);

    /** Stampa visibile (testo colorato), non log: qui si sta guardando il mondo. */
    static void say(CommandContext<CommandSourceStack> c, String s) {
        // The text is sent as a success message with broadcast set to false, so only the command
        // source sees it, with a formatting-code prefix.
        c.getSource().sendSuccess(() -> Component.literal("§6[Todd]§f " + s), false);
    }

    /** Il valore dell'enum col nome dato (senza badare alle maiuscole), o null se non esiste. */
    private static <E extends Enum<E>> E parse(Class<E> type, String s) {
        // Upper-casing with Locale.ROOT keeps matching the same in every locale (for example "spy"
        // becomes SPY); an unknown name makes valueOf throw, and that is turned into null for the
        // caller to report.
        try { return Enum.valueOf(type, s.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Prints each HELP row as usage, then a dash, then its description, in table order.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        for (String[] h : HELP) c.getSource().sendSuccess(() -> Component.literal("§e" + h[0] + "§7 - " + h[1]), false);
        return 1;
    }

    /**
     * Forces the intent value for a named phase and adjusts the theory so the phase has backing
     * evidence.
     */
    private static int phase(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        String ph = StringArgumentType.getString(c, "phase");
        Bond b = Bond.of(p);
        // Marks the player as met and raises talks and knownTicks to minimums without ever
        // lowering larger values that are already stored.
        b.met = true; b.talks = Math.max(b.talks, 2); b.knownTicks = Math.max(b.knownTicks, 30000);
        // Any word other than wary or lethal counts as friend, so a typo gives 0.05; for example
        // "lethal" gives 0.75 and is reported as intent 75.
        double v = switch (ph) { case "wary" -> 0.40; case "lethal" -> 0.75; default -> 0.05; };
        // The two observations are only added when hasGrave() is false, so calling lethal again
        // does not keep piling up evidence.
        if ("lethal".equals(ph) && !b.theory.hasGrave()) {
            // lethal needs a REASON: evidence, never a flag read as the truth
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
        }
        // Friend resets every hypothesis: HARMLESS goes to 0.80 and all the others to 0.05.
        if ("friend".equals(ph)) for (var h : Theory.Hyp.values())
            b.theory.set(h, h == Theory.Hyp.HARMLESS ? 0.80 : 0.05);
        // The intent is set after the theory changes and before save, so both land in the same
        // saved state.
        b.intent.set(v);
        b.save(p);
        say(c, "phase " + b.intent.phase() + " (intent " + Math.round(v * 100)
            + "; theory " + b.theory.describe() + ")");
        return 1;
    }

    /** Una prova sulla teoria. */
    private static int evidence(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Feeds one piece of evidence through Bond.observe, the same entry point that reached the
        // theory, then reports the result.
        ServerPlayer p = c.getSource().getPlayerOrException();
        var e = parse(Theory.Evidence.class, StringArgumentType.getString(c, "e"));
        if (e == null) { say(c, "unknown evidence"); return 0; }
        Bond.observe(p, e);
        // The Bond is fetched after observe so the printed theory, dominant hypothesis and intent
        // include this piece of evidence.
        Bond b = Bond.of(p);
        say(c, e + " -> " + b.theory.describe() + " | dominant " + b.theory.dominant()
            + ", intent " + Math.round(b.intent.value() * 100));
        return 1;
    }

    /** Forza una ipotesi al valore dato. */
    private static int theory(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Sets one hypothesis outright; the intent is left alone and only follows on its own ramp.
        ServerPlayer p = c.getSource().getPlayerOrException();
        var h = parse(Theory.Hyp.class, StringArgumentType.getString(c, "hyp"));
        if (h == null) { say(c, "unknown hypothesis"); return 0; }
        Bond b = Bond.of(p);
        // The 0 to 100 argument is scaled to 0.0 to 1.0, so 90 is stored as 0.9.
        b.theory.set(h, IntegerArgumentType.getInteger(c, "v") / 100.0);
        b.save(p);
        say(c, b.theory.describe() + " | dominant " + b.theory.dominant()
            + " (the intent gets there on its ramp)");
        return 1;
    }


    /** Porta Todd (o ne crea uno) davanti o dietro al giocatore, a terra, marcato su di lui. */
    static Todd near(ServerPlayer p, double dist, boolean front) {
        // Reuses the loaded Todd when there is one; otherwise it creates a fresh entity.
        Todd t = Arrival.loadedTodd(p.getServer());
        var level = p.serverLevel();
        // The look vector has its height removed before normalising, so the offset is horizontal;
        // a negative distance puts Todd behind the player.
        Vec3 dir = p.getLookAngle().multiply(1, 0, 1).normalize().scale(front ? dist : -dist);
        BlockPos g = Spots.ground(level, BlockPos.containing(p.position().add(dir)), 4);
        // When Spots.ground finds no ground it returns null, and the raw offset position is used
        // as it is.
        Vec3 pos = g != null ? Vec3.atBottomCenterOf(g) : p.position().add(dir);
        // A Todd in a different level from the player's is not moved across levels; a new one is
        // spawned in the player's level instead.
        if (t == null || t.level() != level) {
            t = ToddRegistry.TODD.get().create(level);
            t.moveTo(pos.x, pos.y, pos.z, 0, 0);
            level.addFreshEntity(t);
        } else t.teleportTo(pos.x, pos.y, pos.z);
        // Every caller gets a Todd that has just been marked on this player, whether it was reused
        // or new.
        t.setMark(p);
        return t;
    }

    /** La prova dell'occhio: in scena Todd lo chiude in faccia due volte. */
    static int wink(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Puts Todd 3 blocks in front, holds him in SCENE mode, and schedules two winks at delays
        // 10 and 60.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 3, true);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test wink");
        t.delayed(10, t::wink);
        t.delayed(60, t::wink);
        say(c, "look him in the face: he closes one eye twice");
        return 1;
    }

    /** Todd davanti, in scena: ammicca e dice la battuta del cambio di idea per quell'ipotesi. */
    private static int opinion(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Nothing is sent to the caller on success; the only output is Todd's own line.
        ServerPlayer p = c.getSource().getPlayerOrException();
        var h = parse(Theory.Hyp.class, StringArgumentType.getString(c, "hyp"));
        if (h == null) { say(c, "unknown hypothesis"); return 0; }
        Todd t = near(p, 4, true);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test opinion");
        // The bark is scheduled inside the first delayed task, so it comes 26 after the wink (36
        // after the command); SPY, for example, uses the key opinion.spy.
        t.delayed(10, () -> { t.wink();
            t.delayed(26, () -> Talk.bark(t, p, "opinion." + h.name().toLowerCase(Locale.ROOT))); });
        return 1;
    }

    /** Registra una dichiarazione del giocatore (con lie, Todd lo scopre a mentire). */
    private static int claim(CommandContext<CommandSourceStack> c, boolean lie) throws CommandSyntaxException {
        // Always records the claim; with lie set it then contradicts it straight away, as if Todd
        // had caught the player lying.
        ServerPlayer p = c.getSource().getPlayerOrException();
        var cl = parse(Claims.Claim.class, StringArgumentType.getString(c, "claim"));
        if (cl == null) { say(c, "unknown claim"); return 0; }
        // On a lie Todd is brought 5 blocks in front before the contradiction, so he is present
        // for it.
        if (lie) near(p, 5, true);
        Claims.make(p, cl);
        if (lie) Claims.contradicted(p, cl);
        say(c, lie ? "he caught you: " + cl + " (watch the eye and hear the line)"
            : "he noted " + cl + ": now do the opposite (or the truth) and check /todd brain");
        return 1;
    }

    /** Cosa conosce dell'utente: luoghi per ora, la miniera, la strada da dov'è ora e la casa. */
    private static int habits(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Prints what Tracks.habits knows: the summary, one line per time-of-day part, then the
        // mine and the predicted next spot, then home.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Habits h = Tracks.habits(p);
        say(c, h.describe() + (h.confident() ? " (he trusts it)" : " (still too little)"));
        for (Habits.Part part : Habits.Part.values()) {
            Habits.Guess g = h.usual(part);
            say(c, "  " + part + ": " + (g.known() ? where(g) : "-"));
        }
        Habits.Guess mine = h.mine();
        // The prediction starts from the key for the player's current x and z.
        Habits.Guess next = h.ahead(Habits.keyAt(p.getX(), p.getZ()), 3);
        say(c, "  mine: " + (mine.known() ? where(mine) : "-")
            + " | from here you head to: " + (next.known() ? where(next) : "-"));
        Bond b = Bond.of(p);
        // Home shows the source of the knowledge: the home_seen flag means Todd saw it, otherwise
        // it was told to him.
        say(c, "  home: " + (b.home == null ? "-" : b.home.toShortString()
            + (b.flag("home_seen") ? " (he saw it)" : " (you told him)")));
        return 1;
    }

    /**
     * Turns a guess into readable text: the key's centre rounded to whole blocks plus confidence
     * as a percentage, so 0.666 shows as 67%.
     */
    private static String where(Habits.Guess g) {
        double[] xz = Habits.center(g.key());
        return "x " + Math.round(xz[0]) + " z " + Math.round(xz[1])
            + " (" + Math.round(g.confidence() * 100) + "%)";
    }

    /** Fa leggere a Todd tutte le tracce del giocatore adesso. */
    private static int learn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Reads every track now instead of waiting for them to accumulate.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = Arrival.loadedTodd(p.getServer());
        // Unlike near(), an existing Todd is not moved; a new one is only spawned, 30 blocks
        // behind, when none is loaded.
        if (t == null) t = near(p, 30, false);
        int n = Tracks.readAll(t, p);
        say(c, "read " + n + " tracks: " + Tracks.habits(p).describe()
            + " (one track every 10 s: walk a bit and retry)");
        return 1;
    }

    /** Messinscene a comando. */
    private static int scene(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Starts a cutscene now; Todd appears behind the player, 12 blocks back for wont_wait and
        // 2 for the others.
        ServerPlayer p = c.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(c, "id");
        Todd t = near(p, id.equals("wont_wait") ? 12 : 2, false);
        // The id is a free word, so anything other than sleep or sedative plays the wont_wait
        // scene; sleep maps to playSonno and sedative to playSleep.
        boolean ok = switch (id) {
            case "sleep" -> Scenes.playSonno(t, p);
            case "sedative" -> Scenes.playSleep(t, p);
            default -> Scenes.playNonAspetto(t, p);
        };
        say(c, ok ? "scene " + id + " (you really die at the end: RBD does the rest)"
                  : "the scene won't start (creative? another scene running?)");
        // The scene method's boolean becomes the command result, so a scene that did not start
        // returns 0.
        return ok ? 1 : 0;
    }

    /** La caccia di prova: Resistenza V per 40 s, poi Todd insegue da 20 blocchi. */
    static int chase(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Gives invisible damage protection, then starts a real HUNT from 20 blocks behind.
        ServerPlayer p = c.getSource().getPlayerOrException();
        // 800 ticks is 40 seconds, and amplifier 4 is level V, because amplifiers count from zero.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 800, 4, false, false));
        Todd t = near(p, 20, false);
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test chase");
        say(c, "40 seconds of chase without damage: run (sprint, jump), watch the bar, hear the heart");
        return 1;
    }

    /** Una modalità a comando (per sentire il battito). */
    private static int mode(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Switches Todd into a chosen mode so the heartbeat for each mode can be compared.
        ServerPlayer p = c.getSource().getPlayerOrException();
        String m = StringArgumentType.getString(c, "mode");
        // Shadow, search and flee start 24 blocks behind; every other mode starts 40 blocks behind.
        Todd t = near(p, m.equals("shadow") || m.equals("search") || m.equals("flee") ? 24 : 40, false);
        switch (m) {
            case "watch" -> t.director.go(Mode.WATCH, new WatchAct(t), "/todd test mode");
            case "shadow" -> t.director.go(Mode.SHADOW, new ShadowAct(t, p), "/todd test mode");
            // The search is centred on the player's current position, with a zero vector and false
            // as its remaining arguments.
            case "search" -> t.director.go(Mode.SEARCH, new SearchAct(t, p, p.position(), Vec3.ZERO, false), "/todd test mode");
            case "flee" -> t.director.go(Mode.FLEE, new FleeAct(t, p), "/todd test mode");
            case "leave" -> t.director.go(Mode.LEAVE, "/todd test mode");
            // Routine and any unknown word both end here, so a typo gives ROUTINE.
            default -> t.director.go(Mode.ROUTINE, "/todd test mode");
        }
        // Reports the mode Todd is actually in after go, plus his rounded distance from the
        // player.
        say(c, "Todd in " + t.mode() + " at " + Math.round(t.distanceTo(p)) + " blocks");
        return 1;
    }

    /** Todd davanti al giocatore, trasformato in lupo se non lo è già. */
    static Todd wolf(ServerPlayer p, double dist) {
        // Transforms only when Todd is not already a werewolf, so calling it again just moves him.
        Todd t = near(p, dist, true);
        if (!t.isWerewolf()) t.form.becomeWolf();
        return t;
    }

    /** Il lupo fermo davanti al giocatore per 30 secondi. */
    private static int wolfNow(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // A stationary wolf 6 blocks in front, held by a HoldAct of 600.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = wolf(p, 6);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 600), "/todd test wolfnow");
        say(c, "the wolf, standing for 30 s (walk around it; /todd test wolfmove bite for the moves)");
        return 1;
    }

    /** Il lupo fermo esegue la mossa chiesta. */
    private static int wolfMove(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // The animation name goes to triggerWolfAnim unchecked; the suggestions are only hints.
        String anim = StringArgumentType.getString(c, "anim");
        Todd t = wolf(p, 5);
        // The wolf is held in SCENE first so the delayed animation plays while he stands still.
        t.director.go(Mode.SCENE, new HoldAct(t, p, 160), "/todd test wolfmove " + anim);
        t.delayed(8, () -> t.triggerWolfAnim(anim));
        say(c, "the wolf does " + anim + " (standing, doesn't hit)");
        return 1;
    }

    /** Caccia vera del lupo, ma con un minuto di Resistenza V per il giocatore. */
    private static int wolfHunt(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        // 1200 ticks of Resistance V is one minute, with the wolf hunting from 12 blocks in front.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 4, false, false));
        Todd t = wolf(p, 12);
        t.director.go(Mode.HUNT, new HuntAct(t, p, "wolf"), "/todd test wolfhunt");
        say(c, "the wolf really hunts you, but for a minute you can't die: move 5-10 blocks away to see it leap");
        return 1;
    }

    /** Todd a zero vita: la teoria dominante decide tra lupo e finta morte. */
    static int survive(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Forces Todd to zero health so the survival outcome picked by the dominant theory can be
        // watched.
        ServerPlayer p = c.getSource().getPlayerOrException();
        // Creative players are refused with result 0, as the message explains.
        if (p.isCreative()) { say(c, "in creative he just dies: switch to survival"); return 0; }
        Bond b = Bond.of(p);
        // saveUsed is cleared and saved before the damage, so the outcome can play again on every
        // run.
        b.saveUsed = false;
        b.save(p);
        Todd t = near(p, 4, true);
        // The dominant hypothesis is reported before the damage is dealt.
        say(c, "Todd drops to zero. Dominant theory " + b.theory.dominant()
            + ": PREDATOR/MONSTER = wolf, otherwise fake death (change with /todd theory MONSTER 90)");
        // Magic damage of current health plus 500 is always more than Todd's remaining health.
        t.hurt(t.damageSources().magic(), t.getHealth() + 500);
        return 1;
    }

    /** Inverte lo stato bendato di Todd. */
    static int bandaged(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Toggles the bandaged state on the Todd placed 4 blocks in front, then reports the new
        // value.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Todd t = near(p, 4, true);
        t.setBandaged(!t.isBandaged());
        // e lo tiene fermo in scena
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test bandaged");
        say(c, "bandaged: " + t.isBandaged());
        return 1;
    }

    /** Todd trova casa tua: arriva da lontano e bussa. */
    static int visit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Sets up the Bond as if Todd had found the player's home, then sends him to knock.
        ServerPlayer p = c.getSource().getPlayerOrException();
        Bond b = Bond.of(p);
        // casa = il tuo letto se è vicino, altrimenti il punto dove stai
        BlockPos bed = p.getRespawnPosition();
        // The respawn position counts as home only when it is strictly closer than 24 blocks to
        // the player; otherwise the player's current block is used.
        b.home = (bed != null && bed.closerThan(p.blockPosition(), 24)) ? bed : p.blockPosition();
        b.setFlag("home_seen", true);
        b.setFlag("visited", false); // resettato: la visita riparte da capo
        b.met = true;
        b.talks = Math.max(b.talks, 1);
        // A LETHAL intent is lowered to 0.10 before the visit; other phases are left as they are.
        if (b.intent.phase() == Intent.Phase.LETHAL) b.intent.set(0.10);
        // The Bond is saved before Todd spawns, so the VisitAct starts from the updated home and
        // flags.
        b.save(p);
        // appare a 40 blocchi: lo vedi arrivare
        Todd t = near(p, 40, false);
        t.director.go(Mode.VISIT, new VisitAct(
            t, p, VisitAct.Kind.KNOCK_AND_TALK), "/todd test visit");
        say(c, "Todd found your home (" + b.home.toShortString() + "): he comes from 40 blocks and knocks. Open the door for him.");
        return 1;
    }

    /** Resistenza V e saturazione per 10 minuti. */
    static int god(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // 12000 ticks is 10 minutes of Resistance V, plus Saturation for the same time.
        ServerPlayer p = c.getSource().getPlayerOrException();
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12000, 4, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.SATURATION, 12000, 0, false, false));
        say(c, "10 minutes without damage (Resistance V). Backstabs and scenes still kill: they are executions");
        return 1;
    }

    /**
     * True when the Bond's intent is currently in the LETHAL phase.
     */
    static boolean lethal(Bond b) {
        return b.intent.phase() == Intent.Phase.LETHAL;
    }
}
