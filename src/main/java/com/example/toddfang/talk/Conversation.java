/*
 * Runs Todd's dialogues as one session per player, keyed by UUID, walking nodes from Tree. begin
 * opens a session and calls enter, which says a node's beats and then either shows options through
 * Talk.ask or records an outcome through finish. The player's pick comes back through choose,
 * which applies the option's effects and enters the next node. tick turns an unanswered menu into
 * silence. Outcomes are ids starting with "#"; state reports DONE once game time reaches doneAt,
 * and the caller then collects the outcome with take, which also removes the session.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * <b>I colloqui: un nodo alla volta.</b> Ogni nodo dice le sue battute e, se
 * ha opzioni, chiede. L'esito è sempre un'{@code #azione} che si ritira con
 * {@link #take} quando il colloquio è finito.
 *
 * <p>Una sessione per giocatore; ogni scelta porta l'id della sessione, e chi
 * risponde a una sessione vecchia viene ignorato.
 */
public final class Conversation {

    /** Quanto aspetta la scelta: oltre, è silenzio. */
    public static final int CHOICE_TICKS = 400;
    /** Oltre questo prima di rispondere a una domanda-sonda: esitazione. */
    static final int HESITATION_TICKS = 220;
    /**
     * typingTicks divides lengths by this, so a 40-character page costs 40 ticks.
     */
    private static final double CHARS_PER_TICK = 1; // ~20 caratteri al secondo
    /** Una sessione per giocatore. */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Grows on every begin and every new menu, so a choice carrying an older session or menu id
     * never matches the current one.
     */
    private static int nextId = 1;

    public enum State { NONE, RUNNING, DONE }

    private static final class Session {
        /**
         * Todd's entity id, resolved again with getEntity on every choice and timeout.
         */
        final int todd;
        int id;
        String node;
        /**
         * The options currently on screen; empty means no menu is waiting, and choose and tick
         * then do nothing.
         */
        List<Node.Option> shown = List.of();
        String question = "";
        long deadline;
        /**
         * Stays −1 until finish sets the game tick from which state reports DONE.
         */
        long doneAt = -1;
        /**
         * Counts the nodes entered. It feeds the node rng seed, and the bored check requires it
         * above zero, so the first node never ends in boredom.
         */
        int turns;
        /**
         * Text said in front of the next node's beats; enter clears it after one use.
         */
        String prefix = "";
        /** Quando è apparso il menù (game-time): il ritardo dopo è esitazione. */
        long shownAt;
        int nudges;
        /** L'esito, finché {@link #take} non lo consegna. */
        String outcome = "#end";

        Session(int todd, int id) { this.todd = todd; this.id = id; }
    }

    private Conversation() {}

    // =====================================================================
    // ---- le sessioni ----------------------------------------------------
    // =====================================================================

    /** Apre un colloquio da questo nodo; {@code null} = dall'entry. */
    public static void begin(Todd todd, ServerPlayer p, @Nullable String node) {
        // Closing any previous session first means its menu is shut and its choices, carrying the
        // old id, are ignored.
        abort(p);
        Session s = new Session(todd.getId(), nextId++);
        SESSIONS.put(p.getUUID(), s);
        Bond b = Bond.of(p);
        b.met = true;
        b.save(p);
        Node.Ctx c = ctx(todd, p);
        // L'entry si sceglie con un rng legato al mondo e al numero di colloqui.
        String start = node != null ? node
                : Tree.entry(c, Loop.script((ServerLevel) p.level(), Loop.key("entry"), b.talks));
        ToddFangMod.LOGGER.info("[Todd] conversazione con {} da '{}' ({}, intento {})",
                p.getName().getString(), start, b.intent.phase(),
                Math.round(b.intent.value() * 100.0));
        // Un colloquio da "chat" apre con quello che stava facendo prima, se si sa.
        if ("chat".equals(start) && todd.director.previous() != null
                && todd.director.previous().doing() != null) {
            // Opens with a line about what Todd was doing before, if a pool exists for that
            // activity and phase; a missing pool leaves the prefix empty.
            String[] pool = Lines.pool("doing." + todd.director.previous().doing(),
                    b.intent.phase());
            if (pool != null)
                s.prefix = Loop.nth(pool, ((ServerLevel) p.level()).getSeed(),
                        Loop.key("doing"), b.talks);
        }
        enter(todd, p, s, start, 0L);
    }

    /** A che punto è la sessione: finita solo quando il suo esito è maturo. */
    public static State state(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return State.NONE;
        // A session waiting for a choice stays RUNNING, and so does a finished one whose doneAt
        // tick has not yet come.
        return s.doneAt >= 0 && p.level().getGameTime() >= s.doneAt ? State.DONE : State.RUNNING;
    }

    /** Consegna l'esito ({@code "#end"} se non c'è sessione) e chiude la sessione. */
    public static String take(ServerPlayer p) {
        // Removal makes the outcome collectable once; a second call returns "#end".
        Session s = SESSIONS.remove(p.getUUID());
        return s == null ? "#end" : s.outcome;
    }

    public static boolean talking(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID());
    }

    /** Chiude un colloquio aperto, senza esiti. */
    public static void abort(ServerPlayer p) {
        // The client dialogue is closed only when a session actually existed.
        if (SESSIONS.remove(p.getUUID()) != null) com.rezero.authcore.talk.Talk.close(p);
    }

    // =====================================================================
    // ---- i nodi: entra, fa, chiede -------------------------------------
    // =====================================================================

    private static Node.Ctx ctx(Todd todd, ServerPlayer p) {
        Bond b = Bond.of(p);
        Chronicle c = Chronicle.get();
        // Without a Chronicle the count is 0, which is what Fact.slips then receives.
        int ever = c == null ? 0 : c.knownEver(p.getUUID());
        return new Node.Ctx(todd, p, b, Fact.slips(ever, b.told), Truth.of(todd));
    }

    /** Entra in un nodo, dice le sue cose, e chiede. Gli esiti escono da soli. */
    private static void enter(Todd todd, ServerPlayer p, Session s, String id, long delay) {
        long now = p.level().getGameTime();
        // Ids starting with "#" are outcomes rather than nodes, so they finish right away, ready
        // after the pending delay.
        if (id.startsWith("#")) { finish(p, s, id, now + delay); return; }
        Node n = Tree.get(id);
        // A missing node ends the talk with "#end" rather than leaving the session waiting
        // forever.
        if (n == null) {
            ToddFangMod.LOGGER.error("[Todd] nodo di dialogo mancante: {}", id);
            finish(p, s, "#end", now + delay);
            return;
        }
        s.node = id;
        Node.Ctx c = ctx(todd, p);
        // onEnter may change the bond, so it is saved right after.
        if (n.onEnter != null) { n.onEnter.accept(c); c.bond().save(p); }
        // Freddo: taglia le battute a una sola. Annoiato: se ne va invece di chiedere.
        Rng rng = Loop.script((ServerLevel) p.level(), Loop.key(id),
                c.bond().talks * 64L + s.turns);
        // Because && binds tighter than ||, this is raw episodes OR (not FRIEND and a 25% roll).
        // The roll is drawn only when needed, which shifts every later draw from this rng.
        boolean cold = c.bond().episodes.raw()
                || c.bond().intent.phase() != Intent.Phase.FRIEND && rng.chance(0.25);
        // Boredom needs a cold mood, a node past the first, a node that is not a probe, and a node
        // with options, then a 20% roll.
        boolean bored = cold && s.turns > 0 && !n.probe && !n.options.isEmpty()
                && rng.chance(0.2);
        StringBuilder text = new StringBuilder(s.prefix);
        s.prefix = "";
        s.turns++;
        String last = "...";
        int from = 0, to = n.beats.size();
        // A cold non-probe node with several beats is cut to one: the first beat if it has no
        // options, the last if it asks. With three beats and options, only subList(2, 3) is kept.
        if (cold && !n.probe && to > 1) {
            if (n.options.isEmpty()) to = 1;
            else from = to - 1; // resta la domanda
        }
        for (String[] beat : n.beats.subList(from, to)) {
            // Each beat is a set of variants; the ones false for this Todd are dropped and one
            // survivor is picked at random.
            String[] ok = c.truth().filter(beat);
            if (ok.length == 0) continue; // nessuna variante vera per lui
            if (text.length() > 0) text.append(' ');
            last = ok[rng.nextInt(ok.length)];
            text.append(last);
        }
        if (bored) {
            // A bored Todd cuts the talk short, with outcome "#leave" ready 30 ticks after the
            // text's estimated typing time.
            Talk.say(todd, p, text + " ...Never mind.");
            finish(p, s, "#leave", now + delay + typingTicks(text.toString()) + 30);
            return;
        }
        List<Node.Option> shown = new ArrayList<>();
        // Options with no condition are always shown; the others only when their test passes for
        // this context.
        for (Node.Option o : n.options) if (o.when == null || o.when.test(c)) shown.add(o);
        s.shown = shown;
        long typing = delay + typingTicks(text.toString());
        if (shown.isEmpty()) {
            Talk.say(todd, p, text.toString());
            // Without options, the node's "after" outcome becomes ready 30 ticks after the
            // estimated typing time.
            finish(p, s, n.after, now + typing + 30);
            return;
        }
        // Only the last spoken variant is kept; silence repeats this, not the whole text.
        s.question = last;
        // A new id per menu, so a choice sent twice for the last menu does not answer this one.
        s.id = nextId++;
        Talk.ask(p, s.todd, text.toString(), s.id, labels(shown), CHOICE_TICKS);
        s.shownAt = now + typing;
        // The menu counts as shown when typing should end. Typing of 60 ticks gives a deadline of
        // now + 60 + 400 + 100 = now + 560.
        s.deadline = now + typing + CHOICE_TICKS + 100;
    }

    private static List<String> labels(List<Node.Option> shown) {
        List<String> labels = new ArrayList<>();
        for (Node.Option o : shown) labels.add(o.label);
        return labels;
    }

    private static long typingTicks(String text) {
        // The placeholder is swapped for eight characters so the estimate does not depend on the
        // real name's length.
        List<String> pages = Pages.split(text.replace("{player}", "xxxxxxxx"));
        long total = 10;
        for (int i = 0; i < pages.size(); i++) {
            int len = Pages.plain(pages.get(i)).length();
            total += (long) (len / CHARS_PER_TICK);
            // Every page but the last adds 30 ticks plus 0.7 per character. Pages of 40 and 20
            // characters give 10 + 40 + 30 + 28 + 20 = 128 ticks.
            if (i < pages.size() - 1) total += 30 + (long) (len * 0.7);
        }
        return total;
    }

    private static void finish(ServerPlayer p, Session s, String outcome, long at) {
        s.outcome = outcome;
        s.shown = List.of();
        s.doneAt = at;
        Bond b = Bond.of(p);
        // The check uses the outcome as passed in, so a "#hunt" later turned into "#cold" does not
        // count as a talk either.
        if (!"#hunt".equals(outcome)) b.talks++;
        // Senza prove fresche e fuori dalla fase letale, la caccia diventa freddezza.
        if ("#hunt".equals(outcome) && b.intent.phase() != Intent.Phase.LETHAL
                && !b.theory.hardEvidenceFresh()) s.outcome = "#cold";
        b.save(p);
    }

    // =====================================================================
    // ---- le risposte ----------------------------------------------------
    // =====================================================================

    public static void choose(ServerPlayer p, int session, int choice) {
        Session s = SESSIONS.get(p.getUUID());
        // A stale session id, or a session with no menu open, drops the choice silently.
        if (s == null || s.id != session || s.shown.isEmpty()) return;
        // A Todd who is gone or dead ends the session without an outcome.
        if (!(p.serverLevel().getEntity(s.todd) instanceof Todd todd) || !todd.isAlive()) {
            abort(p);
            return;
        }
        // The index is 1-based; any value outside the menu is handled as silence.
        if (choice < 1 || choice > s.shown.size()) { silence(todd, p, s); return; }
        Node.Option o = s.shown.get(choice - 1);
        // Clearing the menu first means a second click on the same menu is ignored.
        s.shown = List.of();
        // Una risposta lenta a una domanda-sonda conta come esitazione.
        Node asked = Tree.get(s.node);
        // Time counts from shownAt, after the estimated typing, so reading time does not count
        // toward the 220-tick hesitation.
        long waited = p.level().getGameTime() - s.shownAt;
        if (asked != null && asked.probe && waited > HESITATION_TICKS)
            Bond.observe(p, Theory.Evidence.HESITATED);
        Node.Ctx c = ctx(todd, p);
        if (o.effect != null) o.effect.accept(c);
        // Saved after the effect, since effects change the bond.
        c.bond().save(p);
        if (o.evidence != null) Bond.observe(p, o.evidence);
        long delay = 0;
        if (o.reply != null) {
            Talk.say(todd, p, o.reply);
            // The next node waits for the reply's typing time plus 20 ticks.
            delay = typingTicks(o.reply) + 20;
        }
        ToddFangMod.LOGGER.info("[Todd] {} risponde {} -> {}",
                p.getName().getString(), Pages.plain(o.label), o.next);
        enter(todd, p, s, o.next, delay);
    }

    /** Il primo silenzio lo sollecita e ripete la domanda; il secondo chiude. */
    private static void silence(Todd todd, ServerPlayer p, Session s) {
        // The post-increment makes only the first silence of a session take this branch.
        if (s.nudges++ == 0) {
            Talk.bark(todd, p, "silence.nudge");
            Talk.ask(p, s.todd, s.question, s.id, labels(s.shown), CHOICE_TICKS);
            // Repeats the stored last line and the same options, with 60 extra ticks before the
            // menu counts as shown and before the deadline.
            s.shownAt = p.level().getGameTime() + typingTicks(s.question) + 60;
            s.deadline = p.level().getGameTime() + typingTicks(s.question) + 60
                    + CHOICE_TICKS + 100;
            return;
        }
        // A second silence records SILENCE evidence, closes the dialogue and makes "#end" ready 60
        // ticks later.
        Bond.observe(p, Theory.Evidence.SILENCE);
        Talk.bark(todd, p, "silence.end");
        com.rezero.authcore.talk.Talk.close(p);
        s.shown = List.of();
        finish(p, s, "#end", p.level().getGameTime() + 60);
    }

    /** Fa scadere le domande a cui nessuno ha risposto in tempo. */
    public static void tick(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null || s.shown.isEmpty()) return;
        if (p.level().getGameTime() < s.deadline) return;
        // When the deadline has passed, Todd gets the silence handling; if he no longer exists,
        // the session is aborted.
        if (p.serverLevel().getEntity(s.todd) instanceof Todd todd) silence(todd, p, s);
        else abort(p);
    }

    public static void giveKatyaTie(Todd todd, ServerPlayer p, InteractionHand hand) {
        // Gated by mayTalkOnClick. The talk starts through a TalkAct on the "katya.tie" node
        // instead of calling begin directly.
        if (!todd.brain.mayTalkOnClick(p)) return;
        todd.setMark(p);
        todd.director.go(Mode.TALK, new TalkAct(todd, p, "katya.tie"), "la molletta di Katya");
    }

}
