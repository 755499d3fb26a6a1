/*
 * Runs Todd as a travel escort. Each step() checks the ways to leave, then fight() searches for a
 * nearby hostile mob every ten ticks and engages it; only when no foe is held does he feed the
 * player, talk and follow. killed() stamps lastKillAt, which the following steps read to maybe
 * switch to an AmbushAct. betrays() decides once per foe whether to stand by, or to strike both
 * player and foe, when the player is low and the Bond intent is lethal. The brief variant ends on
 * calm instead of a timer and skips feeding and chat; farewell() is the shared exit.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Compagno di viaggio. Ti segue, affronta i mostri che si avvicinano e ti dà
 * da mangiare quando hai fame o poca vita. Se resti troppo a lungo lontano si
 * congeda.
 *
 * <p>Dura 6-10 minuti, poi vi separate.
 *
 * <p>Se sei a pezzi, senza testimoni e con l'intento già letale, può lasciarti
 * al mostro invece di difenderti.
 */
public final class CompanionAct extends Act {

    /**
     * 7200 and 12000 ticks, six and ten minutes at 20 ticks per second: the bounds for a full
     * contract's length.
     */
    private static final int MIN_TICKS = 20 * 60 * 6;
    private static final int MAX_TICKS = 20 * 60 * 10;
    /** Probabilità di lasciarti al mostro. */
    private static final float LET_DIE = 0.5f;
    /** Probabilità di colpire te e il mostro insieme. */
    private static final float BOTH = 0.5f;

    private final ServerPlayer p;
    /**
     * Length in ticks. The brief value of 80 never ends the act, because the timeout check
     * excludes brief, so describe() is the only place it shows.
     */
    private final int length;

    @Nullable private LivingEntity foe;     // il mostro che gli sta addosso
    private int kills;
    /**
     * Starts far in the past so the 30-tick ambush window in step() is closed before any kill.
     */
    private int lastKillAt = -1000;         // l'ultima volta che ne ha ammazzato uno
    /**
     * Tick until which Todd keeps his weapon out; every engaging step pushes it 100 ticks ahead.
     */
    private int armedUntil;
    /**
     * Countdown in ticks, decremented only when chat() runs.
     */
    private int nextChat;
    private int apartFor;                   // da quanto è troppo distante
    /**
     * Starts far back so the three-minute gap in care() is already met on the first step.
     */
    private int fedAt = -100000;
    private boolean foughtTogether;
    private final boolean brief;
    private boolean watching;               // ha deciso: lo lascia crepare
    /**
     * One-shot flags for the two random rolls in betrays(); fight() clears them whenever it
     * searches for a new foe.
     */
    private boolean rolled;
    private boolean rolledBoth;
    private boolean both;                   // colpisce te e il mostro insieme
    private int calm;                       // da quanto non vede più un mostro
    /**
     * UUIDs already counted, so repeated reports of the same death add nothing.
     */
    private final java.util.Set<java.util.UUID> counted = new java.util.HashSet<>();

    /** Contratto completo: sei-dieci minuti, poi vi salutate. */
    public CompanionAct(Todd todd, ServerPlayer p) {
        // Full contract: delegates with brief set to false.
        this(todd, p, false);
    }

    /**
     * @param brief true = patto breve: viaggia con te e combatte, ma non dura,
     *     non cura e non chiacchiera.
     */
    public CompanionAct(Todd todd, ServerPlayer p, boolean brief) {
        super(todd);
        this.p = p;
        this.brief = brief;
        // A full contract draws its length between MIN_TICKS and MAX_TICKS from Loop.friendly
        // under the key "companion"; a brief one is fixed at 80.
        this.length = brief ? 80
                : com.example.toddfang.world.Loop.friendly((ServerLevel) todd.level(),
                    com.example.toddfang.world.Loop.key("companion"))
                .between(MIN_TICKS, MAX_TICKS);
        // 1000 ticks, so the first line comes after 50 seconds.
        this.nextChat = 20 * 50;          // parla presto, per farsi sentire
    }

    /**
     * Un mostro ostile entro 14 blocchi che punta al giocatore o a Todd, o che
     * è a meno di 8 blocchi dal giocatore.
     */
    @Nullable
    public static net.minecraft.world.entity.Mob threat(Todd todd, ServerPlayer p) {
        // The box is the player's bounding box grown by 14 blocks, not Todd's; only living mobs
        // that implement Enemy pass, and the first match in list order is returned.
        for (net.minecraft.world.entity.Mob m : todd.level().getEntitiesOfClass(
                net.minecraft.world.entity.Mob.class,
                p.getBoundingBox().inflate(14),
                e -> e instanceof net.minecraft.world.entity.monster.Enemy && e.isAlive())) {
            if (m.getTarget() == p || m.getTarget() == todd
                    || m.distanceTo(p) < 8f) return m;
        }
        return null;
    }

    @Override
    public void start() {
        // Disarms Todd and marks the player; a brief pact returns before the flag is written.
        todd.setArmed(false);
        todd.setMark(p);
        if (brief) return;
        // Segna che il viaggio è stato proposto.
        com.example.toddfang.world.Bond b = com.example.toddfang.world.Bond.of(p);
        b.setFlag("companion_asked", true);
        b.save(p);
    }

    @Override
    protected Mode step() {
        if (!p.isAlive() || p.level() != todd.level()) return done(Mode.LEAVE, "gone");

        // Se vai a dormire si congeda.
        if (p.isSleeping()) return farewell("you went to sleep");
        if (!p.isAlive()) return done(Mode.LEAVE, "gone");

        // Troppo a lungo lontano da te: si congeda.
        double d = todd.distanceTo(p);
        // Counts consecutive steps spent more than 40 blocks away, resetting to 0 when closer;
        // above 400 steps (20 seconds) he leaves.
        apartFor = d > 40 ? apartFor + 1 : 0;
        if (apartFor > 20 * 20) return farewell("lost you");

        // Appena vinto uno scontro, senza testimoni, vicino e con l'intento
        // letale: l'imboscata.
        if (todd.tickCount - lastKillAt < 30 && foe == null && kills > 0) {
            // Open for 30 ticks after a kill, once fight() has dropped the dead foe. It needs a
            // lethal intent, no witnesses and the player within 10 blocks.
            com.example.toddfang.world.Bond b = com.example.toddfang.world.Bond.of(p);
            if (b.intent.phase() == com.example.toddfang.mind.Intent.Phase.LETHAL
                    && !todd.senses.witnesses && d < 10) {
                // Logs the intent as a rounded percentage; for example 0.734 prints 73.
                ToddFangMod.LOGGER.info("[Todd] compagno: avete vinto, siete soli, ti vuole morto (intento {})",
                        Math.round(b.intent.value() * 100.0));
                todd.director.go(Mode.AMBUSH, new AmbushAct(todd, p,
                        com.example.toddfang.mind.Scheme.AFTER_VICTORY), "after the victory (travel companion)");
                return null;
            }
        }

        // Nel patto breve si congeda quando non vede più mostri da un po'.
        if (brief) {
            // Counts steps with no foe; after more than 80 of them, a brief pact ends.
            calm = foe == null ? calm + 1 : 0;
            if (calm > 80) return farewell("the monster is gone");
        }

        // Il contratto ha una scadenza, ma non a combattimento in corso.
        if (age > length && foe == null && !brief) return farewell("time to part ways");
        // Di notte, se non sei al chiuso, si congeda.
        if (todd.level().isNight() && age > 20 * 60 && foe == null
                && !todd.senses.markInside) return farewell("it's getting dark");

        // Runs after every leave check. While a foe is held, including while betrays() is standing
        // by, the step ends here, so feeding, chat and following wait.
        fight();
        if (foe != null) return null;

        // Puts the weapon away only once the 100-tick grace from the last engagement has passed.
        if (todd.tickCount > armedUntil) todd.setArmed(false);
        if (!brief) { care(); chat(); }

        // Pace scales with distance: above 14 he runs, above 8 he jogs, otherwise he walks; for
        // example 10 blocks gives JOG. Within 5 blocks he stops.
        if (d > 5) todd.legs.follow(p, d > 14 ? Legs.Pace.RUN : d > 8 ? Legs.Pace.JOG : Legs.Pace.WALK, 3.2);
        else todd.legs.stop();
        todd.legs.look(p);
        return null;
    }

    // -- combattimento ----------------------------------------------------

    private void fight() {
        // Mostro morto o troppo lontano: lo lascia.
        if (foe != null && (!foe.isAlive() || todd.distanceTo(foe) > 24)) {
            // A foe is counted as a kill only if it died, not if it merely moved beyond 24 blocks.
            if (!foe.isAlive()) killed(foe);
            foe = null;
            todd.combat.setTarget(null);
        }
        // Searches only when age is a multiple of 10, and clears every per-foe decision so each
        // new foe gets fresh rolls.
        if (foe == null && age % 10 == 0) {
            foe = threat(todd, p);
            both = false; rolledBoth = false; watching = false; rolled = false;
        }
        if (foe == null) return;

        // Il tradimento.
        if (betrays()) return;

        // Each engaging step refreshes the 100-tick armed window.
        todd.setArmed(true);
        armedUntil = todd.tickCount + 100;
        todd.combat.engage(foe);
    }

    /**
     * Con il giocatore sotto il 35% di vita, senza testimoni e con l'intento
     * letale, decide una volta se lasciarlo al mostro; col mostro sotto metà
     * vita decide anche se colpirli entrambi.
     *
     * @return true se non affronta il mostro come al solito
     */
    private boolean betrays() {
        // Below 35 percent; with 20 max health, for example, this means 7 or less.
        if (p.getHealth() > p.getMaxHealth() * 0.35f) return false;
        if (todd.senses.witnesses) return false;
        if (com.example.toddfang.world.Bond.of(p).intent.phase()
                != com.example.toddfang.mind.Intent.Phase.LETHAL) return false;

        // Tira una volta sola per mostro.
        if (!rolled) {
            rolled = true;
            // Even odds, rolled once per foe because rolled stays set until the next search.
            watching = todd.getRandom().nextFloat() < LET_DIE;
            ToddFangMod.LOGGER.info("[Todd] sei a pezzi: {}", watching ? "non ti aiuta" : "ti aiuta lo stesso");
        }
        // The second roll is made only once the foe is below half its health.
        if (foe.getHealth() < foe.getMaxHealth() * 0.5f) {
            if (!rolledBoth) {
                rolledBoth = true;
                both = todd.getRandom().nextFloat() < BOTH;
            }
            // Alle tue spalle e a tiro colpisce te e il mostro insieme;
            // altrimenti ti raggiunge.
            if (both) {
                // Strikes only within reach and when Spots.behind accepts his position with 90;
                // otherwise he runs after the player.
                if (todd.distanceTo(p) <= todd.combat.reach(p) && Spots.behind(p, todd.position(), 90)) {
                    todd.setArmed(true);
                    todd.combat.sweepBoth(p, foe);
                } else {
                    todd.legs.follow(p, com.example.toddfang.todd.Legs.Pace.RUN, 1.6);
                }
                // Both branches return true, so the usual engagement in fight() is skipped.
                return true;
            }
        }
        if (!watching) return false;

        // Non ti attacca, ma nemmeno ti difende: resta a guardare.
        todd.setArmed(false);
        // Clears the combat target so Todd stops attacking the foe while he watches.
        todd.combat.setTarget(null);
        todd.legs.stop();
        todd.legs.look(p);
        return true;
    }

    /** Conta un mostro morto vicino a te. */
    public void killed(LivingEntity dead) {
        // Solo i mostri vicini a te.
        if (dead.distanceTo(p) > 16) return;
        // Ogni mostro si conta una volta sola.
        if (!counted.add(dead.getUUID())) return;
        // Reached only for a death within 16 blocks of the player whose UUID is new.
        kills++;
        // Opens the 30-tick ambush window checked in step().
        lastKillAt = todd.tickCount;
        // Se anche tu l'hai colpito, avete combattuto insieme.
        if (!foughtTogether && (p.getLastHurtMob() == dead || dead.getLastHurtByMob() == p)) {
            // Set once, so FOUGHT_BESIDE_ME is observed at most once per act; it counts if either
            // the player last hurt the mob or the mob was last hurt by the player.
            foughtTogether = true;
            Bond.observe(p, Theory.Evidence.FOUGHT_BESIDE_ME);
        }
        // The first kill always gets a bark; later ones get one 40 percent of the time.
        if (kills == 1 || todd.getRandom().nextFloat() < 0.4f)
            Talk.bark(todd, p, "companion.kill");
    }

    // -- cura e parola ----------------------------------------------------

    /** Se hai fame o poca vita, ti dà della carne. */
    private void care() {
        // 3600 ticks of age, three minutes, must pass between feedings.
        if (age - fedAt < 20 * 60 * 3) return;
        // Feeds only when food is 8 or less or health is at most 40 percent of max.
        if (p.getFoodData().getFoodLevel() > 8 && p.getHealth() > p.getMaxHealth() * 0.4f) return;
        if (todd.distanceTo(p) > 4) return;
        // Stamped before the food is handed over, so a failed add still starts the wait.
        fedAt = age;
        // Se non ti è amico, la carne è avvelenata.
        boolean tainted = com.example.toddfang.world.Bond.of(p).intent.phase()
                != com.example.toddfang.mind.Intent.Phase.FRIEND;
        net.minecraft.world.item.ItemStack food = new net.minecraft.world.item.ItemStack(
                tainted ? com.example.toddfang.item.ToddItems.TAINTED_BEEF.get()
                        : net.minecraft.world.item.Items.COOKED_BEEF, 2);
        // If the inventory reports it could not take the stack, the stack is dropped at the
        // player.
        if (!p.getInventory().add(food)) p.drop(food, false);
        Talk.bark(todd, p, "companion.food");
    }

    private void chat() {
        // The countdown keeps going below zero while the player is over 10 blocks away, so Todd
        // speaks as soon as the player comes close.
        if (--nextChat > 0 || todd.distanceTo(p) > 10) return;
        // The next line comes in 60 to 104 seconds, since nextInt(45) gives 0 to 44.
        nextChat = 20 * (60 + todd.getRandom().nextInt(45));
        // Se sa qualcosa di te lo dice; altrimenti chiacchiera.
        String knows = com.example.toddfang.todd.Foresight.knowsLine(todd, p,
                com.example.toddfang.world.Loop.friendly((ServerLevel) todd.level(),
                        com.example.toddfang.world.Loop.key("companion.knows")));
        // A null from knowsLine falls back to generic chatter.
        if (knows != null) Talk.say(todd, p, knows);
        else Talk.bark(todd, p, "companion.chat");
    }

    /**
     * The common exit. Records HELPED_ME only if the two fought together, and picks the bark by
     * pact type.
     */
    private Mode farewell(String why) {
        todd.setArmed(false);
        todd.combat.setTarget(null);
        // Se ha combattuto al tuo fianco ti ricorderà così.
        if (foughtTogether) Bond.observe(p, Theory.Evidence.HELPED_ME);
        Talk.bark(todd, p, brief ? "fight.over" : "companion.bye");
        return done(Mode.LEAVE, "travel companion: " + why);
    }

    /**
     * Only the target is cleared; the armed state is left as it is.
     */
    @Override
    public void stop() { todd.combat.setTarget(null); }

    @Override
    public String describe() {
        // Ages are shown in whole seconds, with ticks divided by 20.
        return "companion of " + p.getName().getString()
                + " (" + age / 20 + "/" + length / 20 + " s, " + kills + " monsters"
                + (foe != null ? ", fighting" : "") + ")";
    }
}
