/*
 * Turns Todd's lines into dialogue output for one player. bark picks a line from a Lines pool by
 * category and bond phase, keeps only the variants true for this Todd, and chooses one at random
 * when he is hostile or a wolf, or in stored order otherwise. say and ask substitute the player's
 * name, pass the text through voice, and hand a coloured Line to the dialogue system. The name
 * colour and the shaking follow the intent phase, and voice removes Todd's friendly tics when the
 * player's dominant theory is MONSTER.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * <b>La voce di Todd.</b> Sceglie le battute da {@link Lines}, le adatta allo
 * stato del legame col giocatore ({@link Intent}, {@link Theory}) e le passa
 * al sistema di dialogo di {@code com.rezero.authcore.talk}.
 */
public final class Talk {

    /**
     * The speaker name put on every line.
     */
    public static final String TODD = "Todd";

    private Talk() { }

    /** Le sole categorie di battute che dice anche da lupo. */
    private static final Set<String> WOLF_SPEAKS = Set.of(
            "hunt.wolf", "transform", "death", "kill");

    /**
     * Dice una battuta della categoria {@code key}, scelta tra quelle vere per
     * lui e adatte alla fase del legame.
     */
    public static void bark(Todd todd, Player to, String key) {
        // Non-server players and non-server levels get nothing.
        if (!(to instanceof ServerPlayer sp) || !(todd.level() instanceof ServerLevel level)) return;
        if (todd.isWerewolf() && !WOLF_SPEAKS.contains(key)) return;
        Tree.all();
        String[] pool = Lines.pool(key, Bond.of(sp).intent.phase());
        // An unknown category is reported through Lines.missing and nothing is said.
        if (pool == null) { Lines.missing(key); return; }
        pool = Truth.of(todd).filter(pool);
        if (pool.length == 0) return;
        String line;
        if (todd.mode().hostile || todd.isWerewolf()) {
            // Ostile o lupo: una battuta a caso.
            line = pool[Loop.plan(level, Loop.key(key)).nextInt(pool.length)];
        } else {
            // Altrimenti le battute scorrono in ordine, tenuto nel legame.
            Bond b = Bond.of(sp);
            // nextSaid advances a per-category counter kept in the bond, so repeated barks step
            // through the pool; the bond is saved each time.
            line = Loop.nth(pool, level.getSeed(), Loop.key(key), b.nextSaid(key));
            b.save(sp);
        }
        say(todd, sp, line);
    }

    // =====================================================================
    // ---- la resa --------------------------------------------------------
    // =====================================================================

    /** Una battuta senza domanda, con la voce adatta al giocatore. */
    public static void say(Todd todd, ServerPlayer sp, String raw) {
        Bond b = Bond.of(sp);
        // The name is substituted after voice runs, so a player name matching a tic word stays.
        String text = voice(raw, b.theory).replace("{player}", sp.getGameProfile().getName());
        com.rezero.authcore.talk.Talk.say(sp, line(todd.getId(), text, b));
        ToddFangMod.LOGGER.info("[Todd] a {}: {}", sp.getName().getString(), Pages.plain(text));
    }

    /** Una battuta con le opzioni di risposta; la scelta torna a {@link Conversation#choose}. */
    static void ask(ServerPlayer sp, int todd, String raw, int session, List<String> options,
                    int ticks) {
        Bond b = Bond.of(sp);
        String text = voice(raw, b.theory).replace("{player}", sp.getGameProfile().getName());
        com.rezero.authcore.talk.Talk.ask(sp,
                line(todd, text, b).asking(session, options, ticks), Conversation::choose);
        ToddFangMod.LOGGER.info("[Todd] a {}: {} {}", sp.getName().getString(), Pages.plain(text), options);
    }

    /** I colori del nome, dal più amichevole al più minaccioso. */
    private static final int[] TONE = { -1539554, -4172006, -5237716 };

    /** Quale dei tre toni tocca, secondo la fase del legame. */
    static int tone(Bond b) {
        Intent.Phase phase = b.intent.phase();
        // Any phase other than LETHAL or WARY, FRIEND included, gets tone 0.
        return phase == Intent.Phase.LETHAL ? 2 : phase == Intent.Phase.WARY ? 1 : 0;
    }

    /** La battuta pronta: colorata secondo il tono, tremolante se letale. */
    private static com.rezero.authcore.talk.Talk.Line line(int todd, String text, Bond b) {
        int t = tone(b);
        // Only tone 2, the LETHAL phase, makes the line shake.
        return com.rezero.authcore.talk.Talk.Line.of(TODD, text, TONE[t])
                .shaking(t == 2)
                .from(todd);
    }

    /** I suoi intercalari amichevoli. */
    private static final Pattern TICS = Pattern.compile(
            "(?i)\\b(hey ?hey|alrighty|my bad, my bad|dear oh dear|ya know|y'know"
            + "|buddy|friend)\\b[,.!]?\\s*");

    /**
     * Se il giocatore lo ritiene soprattutto un mostro, Todd smette di usare
     * gli intercalari; una battuta che resta vuota diventa {@code "..."}.
     */
    static String voice(String s, Theory theory) {
        // Untouched unless MONSTER is the dominant hypothesis.
        if (theory.dominant() != Theory.Hyp.MONSTER) return s;
        String out = TICS.matcher(s).replaceAll("").trim();
        if (out.isEmpty()) return "...";
        // Removing a leading tic leaves a lowercase start, so it is capitalised: "buddy, you ok?"
        // becomes "You ok?".
        return Character.toUpperCase(out.charAt(0)) + out.substring(1);
    }

}
