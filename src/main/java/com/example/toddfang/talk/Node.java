/*
 * One dialogue node as Conversation walks it: beats (each an array of variants, Truth-tagged), an
 * answer menu of Options, the probe mark, an action on entering, and the outcome used when no
 * option is shown. Options carry a label, a condition, an effect on the context, evidence, a reply
 * and the next node id or #outcome. Ctx is what conditions and effects see. Tree builds nodes with
 * the chained setters here.
 */
package com.example.toddfang.talk;

import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Truth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Un nodo di dialogo: battute, poi domanda con opzioni, oppure un esito.
 */
public final class Node {

    /** Cosa vedono condizioni ed effetti; slips = fatti noti da altri giri ma non detti in questo. */
    public record Ctx(Todd todd, ServerPlayer player, Bond bond, int slips, Truth truth) {}

    final List<String[]> beats = new ArrayList<>();
    final List<Option> options = new ArrayList<>();
    boolean probe;
    @Nullable Consumer<Ctx> onEnter;
    String after = "#end";

    /** Una battuta in più: una delle varianti vere per lui. */
    Node beat(String... variants) { beats.add(variants); return this; }

    Node ask(Option... os) { options.addAll(List.of(os)); return this; }

    /** Domanda-sonda: mai accorciata, e l'esitazione conta. */
    Node probe() { probe = true; return this; }

    Node onEnter(Consumer<Ctx> c) { onEnter = c; return this; }

    Node after(String outcome) { after = outcome; return this; }

    public static final class Option {
        final String label;
        final String next;
        @Nullable Predicate<Ctx> when;
        @Nullable Consumer<Ctx> effect;
        @Nullable Theory.Evidence evidence;
        @Nullable String reply;

        Option(String label, String next) { this.label = label; this.next = next; }

        Option when(Predicate<Ctx> w) { when = w; return this; }

        Option does(Consumer<Ctx> e) { effect = e; return this; }

        Option evidence(Theory.Evidence e) { evidence = e; return this; }

        Option reply(String r) { reply = r; return this; }
    }
}
