/*
 * Turns a change in a player's theory into something visible. changed picks a line key, logs the
 * change, and either calls fire at once, when Todd is close and has visual contact, or stores the
 * key in brain.pendingOpinion for later. fire makes Todd wink and, after a short delay, says the
 * line with Talk.bark. toddOf finds the Todd whose mark is the given player, searching up to 96
 * blocks around that player.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cambiare idea si vede. Quando la teoria su un giocatore cambia, Todd lo fa
 * sapere con un occhiolino e, se è vicino, con una battuta. Mai da lupo. Se il
 * giocatore non è in vista, la battuta resta in attesa.
 */
public final class Opinion {
    private Opinion() {}

    /** Entro questa distanza la battuta si dice ad alta voce. */
    private static final double LINE_RANGE = 20.0;
    /** Entro questa distanza, con contatto visivo, il cambio d'idea si mostra subito. */
    private static final double NOTICE_RANGE = 40.0;

    /** La teoria su un giocatore è cambiata: la battuta è quella data, oppure quella
     *  della nuova ipotesi, oppure su/giù se l'ipotesi è rimasta la stessa. */
    public static void changed(ServerPlayer sp, Theory.Hyp from, Theory.Hyp to,
                               boolean up, Theory.Evidence cause, @Nullable String line) {
        // With the config option off, nothing happens, not even logging or the pending key.
        if (!ToddConfig.wink.get()) return;
        Todd t = toddOf(sp);
        if (t == null) return;
        // A given line always wins. Otherwise a changed hypothesis gives "opinion." plus its
        // lowercase name, for instance a hypothesis named FOO gives "opinion.foo". An unchanged
        // one gives opinion.up or opinion.down.
        String key = line != null ? line
                : from != to
                ? "opinion." + to.name().toLowerCase(java.util.Locale.ROOT)
                : up ? "opinion.up" : "opinion.down";
        ToddFangMod.LOGGER.info("[Todd] cambia idea su {}: {} -> {} ({}, battuta {})",
                sp.getName().getString(), from, to, cause, key);
        // Showing it at once needs a distance under 40 plus sight either way, so a player who is
        // near but unseen still gets the deferred path.
        if (t.senses.dist < NOTICE_RANGE && (t.senses.toddSees || t.senses.seenByMark))
            fire(t, sp, key);                                  // c'è di fronte: lo diciamo subito
        else
            t.brain.pendingOpinion = key;                     // rimandata alla prima occasione in vista
    }

    /** La parte visibile: occhiolino e, se vicino e fuori da dialoghi e scene, la battuta dopo un attimo. */
    static void fire(Todd t, ServerPlayer sp, String key) {
        // As a werewolf or mid-transformation, fire does nothing, and because the pending key is
        // set only in changed, a key arriving here is dropped.
        if (t.isWerewolf() || t.isTransforming()) return;
        t.wink();
        if (t.mode() != Mode.TALK && t.mode() != Mode.SCENE
                && t.distanceTo(sp) < LINE_RANGE)
            t.delayed(26, () -> {                             // il tempo di voltarsi, poi parla
				if (sp.isAlive() && t.mode() != Mode.TALK) Talk.bark(t, sp, key);
			});
    }

    @Nullable
    private static Todd toddOf(ServerPlayer sp) {
        // The first Todd in the box whose markId equals the player's UUID is returned.
        for (Todd t : sp.serverLevel().getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(96.0))) {
            if (sp.getUUID().equals(t.markId())) return t;
        }
        return null;
    }
}
