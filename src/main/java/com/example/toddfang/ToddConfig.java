/*
 * Declares the mod's two config specs and copies the common values into static fields of the
 * gameplay systems. Two static blocks build COMMON_SPEC, grouped into general, pacing, intent,
 * schemes, mind, combat and senses sections, and CLIENT_SPEC with per-player visual options. When
 * the common file loads or reloads, onConfig calls apply. apply reorders each min/max pair,
 * converts pacing minutes to ticks, and writes each value into Pacing, Intent, Theory, Scheme,
 * Survival, SleepAct, Tracks, Foresight, Knives, Veil, Sight and Senses. spawns and describe
 * instead read the live config values directly on every call.
 */
package com.example.toddfang;

import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Sight;
import com.example.toddfang.mind.Survival;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Knives;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Veil;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.world.Tracks;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configurazione di Todd: comune e client (solo visivi).
 * Quando la config comune viene caricata o ricaricata, i valori vengono copiati nelle statiche dei sistemi.
 */
public final class ToddConfig {
    // --- COMUNE (tipo: COMMON)
    public static final ModConfigSpec COMMON_SPEC;

    /**
     * Package-private handles to the common values. apply reads them with get() and pushes the
     * results into the systems, so a system sees a change only after the next load or reload
     * event.
     */
    static ModConfigSpec.BooleanValue spawn, lethal, needReason, wolf, fakeDeath;
    static ModConfigSpec.IntValue encMin, encMax, beatMin, beatMax, firstMin, firstMax;
    static ModConfigSpec.IntValue minTalks, minMinutes;
    static ModConfigSpec.DoubleValue rise, memory;
    static ModConfigSpec.BooleanValue backstab, sleepKnife, homeAmbush, routeAmbush, sleepAttack, afterVictory,
            openHunt, arson;
    static ModConfigSpec.DoubleValue sleepKnifeChance, wakeChance;
    /**
     * These five are public and apply does not copy them, apart from logging foresight. Code
     * outside this class can read them straight from the config, and describe includes them.
     */
    public static ModConfigSpec.BooleanValue foresight, knowsLines, claims, wink, companion;
    static ModConfigSpec.BooleanValue divineProtection;
    static ModConfigSpec.IntValue knowsCooldown, readRadius;
    static ModConfigSpec.DoubleValue interceptChance;
    /**
     * Combat values are public as well, and apply leaves them out except for knives, which it
     * copies into Knives.MAX.
     */
    public static ModConfigSpec.DoubleValue humanHealth, humanDamage, wolfHealth, wolfDamage, wolfSpeed;
    public static ModConfigSpec.IntValue knives;
    static ModConfigSpec.DoubleValue sightSpeed, fov, hearing;

    static {
        // Each push opens a TOML section named by its argument and the matching pop closes it, so
        // every define between them lands in that section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Todd in general").push("general");
        spawn = b.comment("Todd arrives in the world (the toddEnabled gamerule must also be true)").define("spawn", true);
        lethal = b.comment("Todd can decide to kill you. false = he distrusts and threatens, but never reaches the lethal phase").define("lethal", true);
        needReason = b.comment("To turn lethal he needs a REASON (a caught lie, things from other loops, following him several times...). false = accumulated suspicion is enough").define("needReason", true);
        wolf = b.comment("On his first death, if he believes you are a predator or a monster, he becomes the wolf").define("wolf", true);
        fakeDeath = b.comment("On his first death, otherwise, he fakes dying and returns bandaged").define("fakeDeath", true);
        b.pop();

        b.comment("Encounter pacing (minutes of play)").push("pacing");
        // The range arguments are the default, the minimum and the maximum. Nothing here keeps
        // encounterMinMinutes below encounterMaxMinutes, which is why apply orders each pair with
        // Math.min and Math.max.
        encMin = b.defineInRange("encounterMinMinutes", 15, 1, 240);
        encMax = b.defineInRange("encounterMaxMinutes", 20, 1, 240);
        beatMin = b.comment("Small signals between encounters").defineInRange("signalMinMinutes", 3, 1, 120);
        beatMax = b.defineInRange("signalMaxMinutes", 6, 1, 120);
        // Only the first-contact pair allows 0, so with both values at 0 the first-contact window
        // becomes zero ticks after apply.
        firstMin = b.comment("The first encounter, after he has arrived").defineInRange("firstContactMinMinutes", 4, 0, 120);
        firstMax = b.defineInRange("firstContactMaxMinutes", 7, 0, 120);
        b.pop();

        b.comment("How fast he wants you dead").push("intent");
        minTalks = b.comment("Talks before he can turn lethal (without hard evidence)").defineInRange("minTalks", 2, 0, 20);
        minMinutes = b.comment("Minutes since he met you before he can turn lethal").defineInRange("minMinutes", 20, 0, 600);
        rise = b.comment("Maximum intent rise per minute (0..1)").defineInRange("risePerMinute", 0.04, 0.001, 1.0);
        // memoryHalfLifeMinutes is copied into Theory.HALF_LIFE_MIN rather than into Intent, and
        // it stays in minutes.
        memory = b.comment("Minutes of play for HALF of what he thinks of you to fade (slower with serious reasons). Lower = he forgets faster").defineInRange("memoryHalfLifeMinutes", 75.0, 10, 1000);
        b.pop();

        b.comment("The ways he kills").push("schemes");
        backstab = b.define("backstab", true);
        sleepKnife = b.comment("The small knife with the sedative").define("sleepKnife", true);
        sleepKnifeChance = b.defineInRange("sleepKnifeChance", 0.20, 0.0, 1.0);
        homeAmbush = b.comment("Waits inside your home while you are out").define("homeAmbush", true);
        routeAmbush = b.comment("Waits hidden on the road you always take").define("routeAmbush", true);
        sleepAttack = b.comment("Comes in while you sleep").define("sleepAttack", true);
        // apply sends this value to SleepAct.wakeBase, not to Scheme. This class does not apply
        // the door and animal bonuses named in the text.
        wakeChance = b.comment("Base chance of waking when he reaches the bed (+30% door, +25% animal)").defineInRange("sleepWakeChance", 0.30, 0.0, 1.0);
        afterVictory = b.comment("The backstab after a victory together").define("afterVictory", true);
        openHunt = b.comment("The open hunt").define("openHunt", true);
        arson = b.comment("Sets your house on fire while you are away (rare: once every few days at most)").define("arson", true);
        b.pop();

        b.comment("Foresight and reading people").push("mind");
        foresight = b.comment("Learns your habits and waits where you will go").define("foresight", true);
        interceptChance = b.comment("Chance that an encounter happens further along your road instead of him coming to you").defineInRange("interceptChance", 0.6, 0.0, 1.0);
        readRadius = b.comment("How many blocks away he reads your tracks from").defineInRange("trackReadRadius", 48, 8, 256);
        knowsLines = b.comment("Tells you specific things he knows about you").define("knowsLines", true);
        knowsCooldown = b.comment("Minimum seconds between two 'I know something about you' lines").defineInRange("knowsCooldownSeconds", 600, 30, 7200);
        claims = b.comment("Verifies the things you tell him (home, tent, bag...)").define("verifyClaims", true);
        wink = b.comment("Closes one eye and says so when he changes his mind about you").define("winkOnOpinionChange", true);
        companion = b.comment("Asks you to travel together").define("companion", true);
        // The key is named divineProtection here, but apply writes it to Veil.enabled and describe
        // labels it veil.
        divineProtection = b.comment("Divine Protection: while ambushing or stalking you can't see him (only the air bending); you expose him by staring his way for a long time").define("divineProtection", true);
        b.pop();

        b.comment("Combat").push("combat");
        humanHealth = b.defineInRange("humanHealth", 50.0, 1.0, 2048.0);
        humanDamage = b.defineInRange("humanDamage", 11.0, 0.0, 1000.0);
        wolfHealth = b.defineInRange("wolfHealth", 90.0, 1.0, 2048.0);
        wolfDamage = b.defineInRange("wolfDamage", 16.0, 0.0, 1000.0);
        wolfSpeed = b.defineInRange("wolfSpeed", 0.35, 0.05, 2.0);
        // Zero is allowed, and this is the only combat value that apply copies.
        knives = b.comment("Throwing knives").defineInRange("knives", 5, 0, 32);
        b.pop();

        b.comment("His senses (he recognises you gradually, walls muffle sound)").push("senses");
        sightSpeed = b.comment("How fast he recognises you once you're in view. 1 = about 0.7 s in front of him up close, seconds at the edge of his vision or far away; 2 = twice as fast").defineInRange("sightSpeed", 1.0, 0.1, 10.0);
        fov = b.comment("Half-angle of his full vision, degrees (beyond it, 30 more degrees where he only catches movement)").defineInRange("visionHalfAngle", 70.0, 20.0, 150.0);
        hearing = b.comment("How far he hears your steps (1 = walking 12 blocks, sprinting 24, sneaking 3; walls x0.6)").defineInRange("hearing", 1.0, 0.0, 3.0);
        b.pop();

        // build must come after every define so the finished spec holds all the keys. COMMON_SPEC
        // is final and is assigned only here.
        COMMON_SPEC = b.build();
    }
    /**
     * The private constructor means the class is only a holder of static specs and methods and is
     * never instantiated.
     */
    private ToddConfig() {}

    // --- CLIENT
    public static final ModConfigSpec CLIENT_SPEC;
    // Visivi, per giocatore.
    public static ModConfigSpec.BooleanValue fearFx, staminaBar, desperateRun, heartbeatPulse, fearOverShaderpack;
    public static ModConfigSpec.DoubleValue heartbeatVolume;
    static {
        // The client spec uses its own builder, so its keys live only in the client file and never
        // reach apply.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Visuals only, per player").push("client");
        fearFx = c.comment("Fear on screen (grain, vignette, the pulsing frame)").define("fearEffects", true);
        // This one defaults to false, unlike the other client switches, which default to true.
        fearOverShaderpack = c.comment("The fear shader over a shaderpack's picture (off: with some packs, such as Solas, the screen turns black)").define("fearOverShaderpack", false);
        heartbeatPulse = c.comment("The frame pulsing with the heartbeat").define("heartbeatPulse", true);
        heartbeatVolume = c.comment("Heartbeat volume (0 = mute)").defineInRange("heartbeatVolume", 1.0, 0.0, 1.0);
        staminaBar = c.comment("The stamina bar during chases").define("staminaBar", true);
        desperateRun = c.comment("The desperate first-person run (head roll, arms)").define("desperateRun", true);
        c.pop();
        CLIENT_SPEC = c.build();
    }

    /** Handler dell'evento di caricamento/ricarica: applica la config comune alle statiche dei sistemi. */
    public static void onConfig(ModConfigEvent e) {
        // Load and reload events for both config files reach this same handler. The identity check
        // against COMMON_SPEC stops a client config event from triggering apply.
        if (e.getConfig().getSpec() == COMMON_SPEC) apply();
    }

    /** Copia la config comune nelle statiche usate dai sistemi (minuti convertiti in tick). */
    static void apply() {
        // lo and hi are reordered so that a swapped pair still gives a valid window. For example,
        // encounterMinMinutes 25 and encounterMaxMinutes 20 give lo 20 and hi 25, which are kept
        // for the log line below.
        int lo = Math.min(encMin.get(), encMax.get()), hi = Math.max(encMin.get(), encMax.get());
        // Minutes become ticks at 20 ticks per second times 60 seconds, so the default 15 becomes
        // 18000 and 20 becomes 24000.
        Pacing.ENCOUNTER_MIN = lo * 1200;
        Pacing.ENCOUNTER_MAX = hi * 1200;
        // The signal and first-contact pairs get the same reordering inline. The defaults give
        // 3600 to 7200 ticks for signals and 4800 to 8400 ticks for first contact.
        Pacing.BEAT_MIN = Math.min(beatMin.get(), beatMax.get()) * 1200;
        Pacing.BEAT_MAX = Math.max(beatMin.get(), beatMax.get()) * 1200;
        Pacing.FIRST_CONTACT_MIN = Math.min(firstMin.get(), firstMax.get()) * 1200;
        Pacing.FIRST_CONTACT_MAX = Math.max(firstMin.get(), firstMax.get()) * 1200;

        Intent.MIN_TALKS = minTalks.get();
        // Unlike the pacing values, MIN_MINUTES is copied in minutes with no conversion to ticks.
        Intent.MIN_MINUTES = minMinutes.get();
        Intent.RISE_PER_MIN = rise.get();
        Theory.HALF_LIFE_MIN = memory.get();
        // The lethal and needReason switches land in Intent as lethalAllowed and needReason.
        Intent.lethalAllowed = lethal.get();
        Intent.needReason = needReason.get();

        Scheme.backstab = backstab.get();
        Scheme.sleepKnife = sleepKnife.get();
        Scheme.sleepKnifeChance = sleepKnifeChance.get();
        Scheme.homeAmbush = homeAmbush.get();
        Scheme.routeAmbush = routeAmbush.get();
        Scheme.sleepAttack = sleepAttack.get();
        Scheme.afterVictory = afterVictory.get();
        Scheme.openHunt = openHunt.get();
        Scheme.arson = arson.get();

        Survival.wolf = wolf.get();
        Survival.fakeDeath = fakeDeath.get();
        SleepAct.wakeBase = wakeChance.get();

        Tracks.readRadius = readRadius.get();
        // knowsCooldownSeconds stays in seconds in KNOWS_COOLDOWN_S.
        Foresight.KNOWS_COOLDOWN_S = knowsCooldown.get();
        Foresight.interceptChance = interceptChance.get();
        Knives.MAX = knives.get();
        Veil.enabled = divineProtection.get();

        Sight.speed = sightSpeed.get();
        Sight.fovDeg = fov.get();
        Senses.HEARING = hearing.get();

        // The log shows the reordered lo and hi, not the raw stored values.
        ToddFangMod.LOGGER.info("[Todd] config: letale {}, ragione {}, incontri {}-{} min, lupo {}, previsione {}",
                lethal.get(), needReason.get(), lo, hi, wolf.get(), foresight.get());
    }

    /** Spawn permesso dalla config? (si combina con la gamerule a runtime) */
    public static boolean spawns() { return spawn.get(); }

    /** Riassunto della config comune. */
    public static String describe() {
        // Builds the summary from the live values on every call, so it reflects a reload at once.
        // The encounter and signal pairs appear as stored, without apply's reordering, and the
        // first-contact minutes, arson and spawn are not included.
        return "lethal " + lethal.get() + ", needs a reason " + needReason.get()
                + ", encounters " + encMin.get() + "-" + encMax.get() + " min, signals " + beatMin.get() + "-" + beatMax.get()
                + " min, min talks " + minTalks.get() + ", min minutes " + minMinutes.get()
                + ", ramp " + rise.get() + ", memory " + memory.get() + " min"
                + " | wolf " + wolf.get() + ", fake death " + fakeDeath.get()
                + " | schemes: backstab " + backstab.get() + ", sedative " + sleepKnife.get() + " (" + sleepKnifeChance.get() + "), home "
                + homeAmbush.get() + ", road " + routeAmbush.get() + ", sleep " + sleepAttack.get()
                + " (wake " + wakeChance.get() + "), victory " + afterVictory.get() + ", hunt " + openHunt.get()
                + " | foresight " + foresight.get() + " (" + interceptChance.get() + ", tracks " + readRadius.get()
                + "), knows " + knowsLines.get() + " (" + knowsCooldown.get() + " s), claims " + claims.get()
                + ", wink " + wink.get() + ", companion " + companion.get() + ", veil " + divineProtection.get()
                + " | human " + humanHealth.get() + "/" + humanDamage.get()
                + ", wolf " + wolfHealth.get() + "/" + wolfDamage.get() + "/" + wolfSpeed.get()
                + ", knives " + knives.get()
                + " | sight " + sightSpeed.get() + " (" + fov.get() + " deg), hearing " + hearing.get();
    }
}
