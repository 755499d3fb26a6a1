/*
 * Runs Todd's decision loop for a single chosen player. tick picks the mark, advances that
 * player's Bond state (theory decay, intent, pacing, episodes), saves it, and calls decide only
 * when the mode is calm, older than 60 and no scene is playing. decide applies fixed priorities:
 * Authority avoidance, relocation, wolf behaviour, sleep, being caught following, a post-kill
 * ambush, helping in a fight, then a due encounter or beat, and finally shadowing. Every chosen
 * action passes through go, which records lastDecision and hands a mode and an Act to the
 * director. bigKillUntil and talkCooldownUntil are deadlines compared against todd.tickCount.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.ArsonAct;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.InterceptAct;
import com.example.toddfang.todd.act.ShadowAct;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Claims;
import com.example.toddfang.world.Grace;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Tracks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Il cervello di Todd: sceglie il giocatore da seguire e decide modalità e azione.
 * Due regole prima di tutto:
 *  1. Authority → solo Flee (se è vicina).
 *  2. Giocatore lontano che non vede Todd → Todd si sposta vicino a lui.
 *
 * Poi il resto: l'intento e il ritmo decidono incontri e segnali.
 */
public final class Brain {

    private final Todd todd;

    /** Fino a quando vale l'agguato dopo una grande uccisione a cui ha assistito. */
    private int bigKillUntil;
    /** Fino a quando un clic non apre una conversazione. */
    private int talkCooldownUntil;
    /** Il giocatore è stato sorpreso a seguirlo: lo consuma decide. */
    boolean caughtFollowing;

    /**
     * Starts as "-" and is overwritten by go and by the branches that only set text.
     */
    public String lastDecision = "-";
    public String motive = "living his life";
    /**
     * Set elsewhere and cleared right after it fires in tick, so each opinion is spoken once.
     */
    @Nullable
    public String pendingOpinion;

    Brain(Todd todd) {
        this.todd = todd;
    }

    // ====== tick ======

    void tick() {
        ServerLevel level = (ServerLevel) todd.level();

        ServerPlayer had = todd.mark();
        ServerPlayer p = pickMark(level);
        // With no player within 320 blocks nothing advances, cooldowns and intent included.
        if (p == null) return;
        Bond b = Bond.of(p);
        // Whole in-game days, so a day time of 50000 gives day 2.
        long day = level.getDayTime() / 24000L;
        Chronicle c = Chronicle.get();
        // Without a Chronicle the pressure passed to the intent update is 0.
        int pressure = c == null ? 0 : c.pressure(day);
        b.theory.decay(1.0 / 60);
        // Each call counts as 20 ticks for knownTicks, pacing and episodes, while the two
        // cooldowns drop by one per call and stop at 0.
        if (b.met) b.knownTicks += 20;
        if (b.knowsCooldown > 0) b.knowsCooldown--;
        if (b.opinionCooldown > 0) b.opinionCooldown--;
        // Tracks are read only on calls where tickCount is a multiple of 40, and only once the
        // player has been met.
        if (todd.tickCount % 40 == 0 && b.met) Tracks.read(todd, p);

        // The phase is captured before the update so that pacing is hastened only on the
        // transition into LETHAL, not on every lethal call.
        Intent.Phase was = b.intent.phase();
        b.intent.update(b.theory, 1.0 / 60, b.talks, b.knownMinutes(), pressure);
        if (was != Intent.Phase.LETHAL && b.intent.phase() == Intent.Phase.LETHAL)
            b.pacing.hasten(Loop.plan(level, 3));
        if (!b.pacing.started()) b.pacing.arrived(Loop.friendly(level, 1));
        b.pacing.tick(20);

        b.episodes.tick(20);
        Mode m = todd.mode();
        // Saved before the calm check; decide then re-reads the Bond and saves it again after
        // changing it.
        b.save(p);
        Claims.tick(todd, p);

        // Un'opinione in sospeso la dice appena ti vede da vicino.
        if (pendingOpinion != null && todd.senses.toddSees && todd.senses.dist < 24) {
            Opinion.fire(todd, p, pendingOpinion);
            pendingOpinion = null;
        }

        // A new mark waits for the senses, which last looked without him, to find him.
        if (p == had && m.calm() && todd.director.modeAge() > 60 && !Scenes.playing(p)) {
            b = Bond.of(p);
            decide(level, p, b);
            b.save(p);
        }
    }

    /** Tiene il giocatore attuale se è vicino; altrimenti sceglie il più vicino,
     *  preferendo chi reca l'RBD e scartando chi va evitato. */
    private ServerPlayer pickMark(ServerLevel level) {
        // The mark is sticky: a current player on the same level and under 320 blocks is kept even
        // when someone else is closer.
        ServerPlayer cur = todd.mark();
        if (cur != null && cur.level() == level && cur.distanceTo(todd) < 320)
            return cur;

        ServerPlayer best = null;
        double bestScore = Double.MAX_VALUE;
        for (ServerPlayer o : level.players()) {
            // Spectators and the dead (whom mark() refuses) are always skipped, and creative
            // players are skipped unless they carry the todd_test tag.
            if (o.isSpectator() || !o.isAlive() || o.isCreative() && !o.getTags().contains("todd_test")) continue;

            double d = o.distanceTo(todd);
            if (d > 320) continue;

            // Lower is better. An RBD holder at 100 blocks scores -100 and beats a plain player at
            // 10. An avoided player at 5 scores 1005, so they are picked only when nobody else
            // scores lower.
            double score = d - (Authority.holdsRbd(o) ? 200 : 0) + (Authority.avoids(todd, o) ? 1000 : 0);

            // The comparison is strict, so on a tie the earlier player in the level's list wins.
            if (score < bestScore) {
                bestScore = score;
                best = o;
            }
        }

        if (best != null && best != cur)
            ToddFangMod.LOGGER.info("[Todd] il suo giocatore ora e' {}", best.getName().getString());

        // Stored even when null, which clears the mark when nobody qualifies.
        todd.setMark(best);
        return best;
    }

    // ====== Decisione ======

    private void decide(ServerLevel level, ServerPlayer p, Bond b) {
        Senses s = todd.senses;

        // === Authority ===
        if (Authority.avoids(todd, p)) {
            if (s.dist < 24) go(Mode.FLEE, new FleeAct(todd, p), "an Authority too close");
            return;
        }

        // === Troppo lontano e non visto: si sposta ===
        if (s.dist > 160 && !s.seenByMark) {
            if (todd.isSleeping()) todd.stopSleeping();
            Arrival.relocateNear(todd, p);
            return;
        }

        // === Lupo ===
        if (todd.isWerewolf()) { wolf(level, p, b, Loop.plan(level, 2)); return; }

        // A bandaged Todd is treated as LETHAL regardless of the intent value.
        Intent.Phase phase = todd.isBandaged() ? Intent.Phase.LETHAL : b.intent.phase();
        Rng rng = phase == Intent.Phase.FRIEND ? Loop.friendly(level, 2) : Loop.plan(level, 2);

        // A sleeping Todd does nothing unless the phase is lethal, and then he carries on deciding
        // while asleep.
        if (todd.isSleeping() && phase != Intent.Phase.LETHAL) {
            lastDecision = "sleeping";
            return;
        }

        // === Sorpreso a seguirlo ===
        if (caughtFollowing) {
            // The flag is cleared even when it leads to nothing (lethal phase or 40 blocks or
            // more), so it never carries over to a later call.
            caughtFollowing = false;
            if (phase != Intent.Phase.LETHAL && s.dist < 40) {
                go(Mode.APPROACH, new ApproachAct(todd, p, "caught"), "you're following him: he turns around");
                return;
            }
        }

        boolean grace = Grace.active(p);

        // The post-kill ambush needs the window set by bigKillWitnessed, no witnesses, and a
        // distance under 12 blocks.
        if (phase == Intent.Phase.LETHAL && !grace && todd.tickCount < bigKillUntil
                && !s.witnesses && s.dist < 12) {
            go(Mode.AMBUSH, new AmbushAct(todd, p, Scheme.AFTER_VICTORY), "after the victory");
            b.pacing.encountered(rng);
            return;
        }

        // === Stai combattendo e sei ferito ===
        if (phase == Intent.Phase.LETHAL && !grace && !s.witnesses && s.dist < 20
                && p.getHealth() < p.getMaxHealth() * 0.6f && CompanionAct.threat(todd, p) != null) {
            go(Mode.COMPANION, new CompanionAct(todd, p, true), "you're fighting something: he comes to help, so to speak");
            return;
        }

        // An encounter that is due takes priority over a beat, and each path returns, so at most
        // one happens per call.
        if (b.pacing.encounterDue()) { encounter(level, p, b, phase, grace, rng); return; }

        // === Segnali ===
        if (b.pacing.beatDue()) { beat(level, p, b, phase, rng); return; }

        // Shadowing starts when an encounter is near and the episodes allow contact. It ends by
        // returning to ROUTINE once neither is true, and only if Todd is currently shadowing.
        boolean away = b.episodes.keepsAway(phase == Intent.Phase.LETHAL);
        if (phase != Intent.Phase.FRIEND && b.pacing.encounterSoon() && !away
                && s.dist < 96 && todd.mode() != Mode.SHADOW)
            go(Mode.SHADOW, new ShadowAct(todd, p), "encounter close, keeping an eye on you");
        else if (todd.mode() == Mode.SHADOW && (!b.pacing.encounterSoon() || away))
            todd.director.go(Mode.ROUTINE, "back to his life");
    }

    /** L'incontro dovuto: da letale sceglie uno Schema, altrimenti bussa,
     *  ti aspetta sulla strada o si avvicina. */
    private void encounter(ServerLevel level, ServerPlayer p, Bond b, Intent.Phase phase,
                           boolean grace, Rng rng) {
        Senses s = todd.senses;
        // Postponing rather than counting it as encountered keeps the encounter pending for a
        // later call.
        if (b.episodes.keepsAway(phase == Intent.Phase.LETHAL)) {
            // Sta alla larga: l'incontro slitta.
            b.pacing.postpone(1200); lastDecision = "encounter delayed: keeping away from you";
            return;
        }
        // Groups as (player asleep and not lethal) or (Todd underground, friendly phase and not
        // yet met).
        if (p.isSleeping() && phase != Intent.Phase.LETHAL || s.underground
                && phase == Intent.Phase.FRIEND && !b.met) {
            b.pacing.postpone(1200); lastDecision = "encounter delayed (asleep / underground)"; return;
        }

        // With grace active, even a lethal phase falls through to the non-lethal branch below.
        if (phase == Intent.Phase.LETHAL && !grace) {
            // Intento letale: lo Schema sceglie come
            Scheme.Situation sit = new Scheme.Situation();
            // Bandaging raises intent to at least 0.9, so 0.4 becomes 0.9 while 0.95 stays as it
            // is.
            sit.intent = todd.isBandaged() ? Math.max(0.9, b.intent.value()) : b.intent.value();
            sit.theory = b.theory;
            sit.witnesses = s.witnesses;
            sit.playerWeak = s.markWeak;
            sit.playerStrong = s.markStrong;
            sit.seesTodd = s.seenByMark;
            sit.knowsHome = b.home != null;
            sit.playerFarFromHome = b.home != null && !p.blockPosition().closerThan(b.home, 48);
            sit.night = s.night;
            sit.recentBigKill = todd.tickCount < bigKillUntil;
            sit.sleepKnifeUsed = b.sleepKnifeUsed;
            sit.knives = todd.knives.count();
            sit.distance = s.dist;
            // The route ahead is computed only when the player cannot see Todd, and the same
            // position is reused for ROUTE_AMBUSH.
            BlockPos ahead = s.seenByMark ? null : Foresight.intercept(todd, p);
            sit.routeAhead = ahead != null;
            sit.homeSeen = b.home != null && b.flag("home_seen");
            sit.playerNearHome = b.home != null && p.blockPosition().closerThan(b.home, 24);
            // Needs at least 4 whole days since arsonDay; for example, day 10 with arsonDay 6 is
            // ready.
            sit.arsonReady = b.home != null
                    && level.getDayTime() / 24000 - b.arsonDay >= 4;
            Scheme scheme = Scheme.choose(sit, rng);
            // Intent is shown as a percentage, so 0.9 prints as 90.
            lastDecision = "scheme " + scheme + " (intent " + Math.round(sit.intent * 100) + ")";
            motive = "wants you dead: " + (b.theory.lastGrave() == null
                    ? "no longer trusts you" : "for " + b.theory.lastGrave());

            switch (scheme) {
                case WAIT -> {
                    // WAIT returns before encountered is recorded, so the encounter stays due
                    // after the 1800 postponement.
                    b.pacing.postpone(1800);
                    if (todd.mode() != Mode.SHADOW && s.dist < 96)
                        go(Mode.SHADOW, new ShadowAct(todd, p), "waiting for the moment (" + reasonToWait(s) + ")");
                    return;
                }
                case BACKSTAB, AFTER_VICTORY ->
                        go(Mode.AMBUSH, new AmbushAct(todd, p, scheme), "wants to kill you: from behind");
                case SLEEP_KNIFE -> {
                    b.sleepKnifeUsed = true;
                    go(Mode.AMBUSH, new AmbushAct(todd, p, scheme), "wants to kill you: the sedative");
                }
                case HOME_AMBUSH -> go(Mode.VISIT, new VisitAct(todd, p, VisitAct.Kind.WAIT_INSIDE),
                        "wants to kill you: waits in your home");
                case OPEN_HUNT -> go(Mode.HUNT, new HuntAct(todd, p, "open"),
                        "wants to kill you: the hunt");
                case ROUTE_AMBUSH -> go(Mode.AMBUSH, new AmbushAct(todd, p, scheme, ahead),
                        "wants to kill you: waits on your road");
                case SLEEP_ATTACK -> go(Mode.AMBUSH, new SleepAct(todd, p),
                        "wants to kill you: waits for you to sleep");
                case ARSON -> go(Mode.VISIT, new ArsonAct(todd, p, b.home),
                        "wants you without a home: sets it on fire");
                default -> {
                }
            }
            // Reached by every scheme except WAIT, including the empty default.
            b.pacing.encountered(rng);
            return;
        }

        // A questo giro non viene per ucciderti.
        motive = !b.met ? "doesn't know you: wants to find out who you are"
                : phase == Intent.Phase.WARY
                ? "doesn't trust you (" + b.theory.dominant() + "): wants to test you"
                : "he likes you: a little chat";
        // Se sei in casa, a volte bussa.
        boolean knock = b.home != null && s.markInside
                && p.blockPosition().closerThan(b.home, 16) && rng.chance(0.5);
        // Se già ti conosce, a volte ti aspetta più avanti sulla tua strada.
        BlockPos ahead = !knock && b.met && rng.chance(Foresight.interceptChance)
                ? Foresight.intercept(todd, p) : null;
        if (knock)
            go(Mode.VISIT, new VisitAct(todd, p, VisitAct.Kind.KNOCK_AND_TALK), "encounter: knocks at your home");
        else if (ahead != null)
            go(Mode.INTERCEPT, new InterceptAct(todd, p, ahead), "encounter: waits further along your road");
        else
            go(Mode.APPROACH, new ApproachAct(todd, p), "encounter: comes to talk (" + phase + ")");
        b.pacing.encountered(rng);
    }

    private static String reasonToWait(Senses s) {
        // A witness is reported ahead of strength when both apply.
        return s.witnesses ? "there's a witness"
                : s.markStrong ? "you're too strong in the open" : "not the moment";
    }

    private void wolf(ServerLevel level, ServerPlayer p, Bond b, Rng rng) {
        Senses s = todd.senses;
        // Grace stops every wolf action, including the due encounter, which stays pending.
        if (Grace.active(p)) return;
        if (b.pacing.encounterDue()) {
            go(Mode.HUNT, new HuntAct(todd, p, "wolf"), "the wolf hunts");
            b.pacing.encountered(rng);
        } else if (b.pacing.beatDue()) {
            // Recorded as beaten before the howl plays, so a howl always counts as the signal.
            b.pacing.beaten(rng);
            todd.triggerWolfAnim("howl");
            level.playSound(null, todd.blockPosition(), SoundEvents.WOLF_HOWL,
                    SoundSource.HOSTILE, 3, 0.55f);
            lastDecision = "signal: the wolf howls";
        } else if (todd.mode() != Mode.SHADOW && s.dist < 96) {
            go(Mode.SHADOW, new ShadowAct(todd, p), "the wolf circles you");
        }
    }

    // ====== Signals =======

    /** Il segnale: si fa vedere da lontano, bussa di notte, compare dove stai
     *  andando, o ti fa sentire i suoi passi alle spalle. */
    private void beat(ServerLevel level, ServerPlayer p, Bond b, Intent.Phase phase, Rng rng) {
        Senses s = todd.senses;
        // The beat is recorded before the keep-away check, so a skipped signal still consumes the
        // beat.
        b.pacing.beaten(rng);
        if (b.episodes.keepsAway(phase == Intent.Phase.LETHAL)) {
            // Sta alla larga: niente segnale.
            lastDecision = "signal skipped: keeping away from you";
            return;
        }
        // An unmet player more than 40 blocks away always gets the distant sighting, before any
        // roll.
        if (!b.met && s.dist > 40) {
            go(Mode.WATCH, new WatchAct(todd), "signal: shows himself from afar");
            return;
        }
        int roll = rng.nextInt(4);
        // Tra chi già si conosce, a volte compare dove stai andando.
        BlockPos ahead = roll == 3 && b.met ? Foresight.intercept(todd, p) : null;
        if (ahead != null)
            go(Mode.WATCH, new WatchAct(todd, ahead), "signal: you see him already where you're heading");
        else if (roll == 0 && s.dist > 28 && s.dist < 140)
            go(Mode.WATCH, new WatchAct(todd), "signal: watching you from afar");
        else if (roll == 1 && phase != Intent.Phase.FRIEND && s.night && b.home != null
                && s.markInside && p.blockPosition().closerThan(b.home, 16))
            go(Mode.VISIT, new VisitAct(todd, p, VisitAct.Kind.KNOCK_ONLY), "signal: knocks at night and leaves");
        else if (phase != Intent.Phase.FRIEND && !s.markInside) {
            footstepsBehind(level, p);
            lastDecision = "signal: footsteps behind you";
        } else {
            lastDecision = "signal: nothing (no good spot)";
        }
    }

    /** Tre passi 9 blocchi alle spalle del giocatore, col suono del terreno di quel punto. */
    public void footstepsBehind(ServerLevel level, ServerPlayer p) {
        // Horizontal opposite of the look direction, 9 blocks long. When looking straight up or
        // down the horizontal part is zero, normalize yields zero, and the sound plays at the
        // player.
        Vec3 back = p.getViewVector(1).multiply(-1, 0, -1).normalize().scale(9);
        Vec3 at = p.position().add(back);
        // il pavimento di quel punto, cercato verso il basso
        BlockPos ground = null;
        BlockPos top = BlockPos.containing(at.x, at.y + 1, at.z);
        // The search runs only when the block one above the point is passable, then checks the
        // four blocks beneath it down to at.y - 3.
        if (level.getBlockState(top).getCollisionShape(level, top).isEmpty()) {
            for (int dy = 1; dy <= 4 && ground == null; dy++) {
                BlockPos q = top.below(dy);
                if (!level.getBlockState(q).getCollisionShape(level, q).isEmpty()) ground = q;
            }
        }
        // Falls back to the block under the player when no floor is found or the start block is
        // solid.
        if (ground == null) ground = p.getOnPos();
        SoundEvent step =
                level.getBlockState(ground).getSoundType(level, ground, todd).getStepSound();
        // tre passi, a 7 tick l'uno dall'altro
        for (int i = 0; i < 3; i++) {
            // The steps play at delays of 0, 7 and 14 ticks, all from the same point and with the
            // same sound.
            todd.delayed(i * 7, () ->
                    level.playSound(null, at.x, at.y, at.z, step,
                            SoundSource.HOSTILE, 0.7f, 0.8f));
        }
    }

    private void go(Mode m, Act act, String why) {
        lastDecision = why;
        todd.director.go(m, act, why);
    }

    // ====== Eventi da fuori ======

    /** Ha assistito a una grande uccisione: per 160 tick vale l'agguato dopo la vittoria. */
    public void bigKillWitnessed() {
        // For example, witnessing at tickCount 1000 keeps the window open until 1159.
        bigKillUntil = todd.tickCount + 160;
    }

    /** Se un clic del giocatore può aprire una conversazione: mai da lupo, ostile,
     *  già in scena o in conversazione, in fuga o da compagno, né durante l'attesa. */
    public boolean mayTalkOnClick(ServerPlayer sp) {
        Mode m = todd.mode();
        if (todd.isWerewolf()) return false;
        if (m.hostile || m == Mode.TALK || m == Mode.SCENE || m == Mode.FLEE
                || m == Mode.COMPANION) return false;
        // Checked before the Bond is read, so a refusal on a raw episode silences clicks for 400
        // ticks without barking again.
        if (todd.tickCount < talkCooldownUntil) return false;
        Bond b = Bond.of(sp);
        // Episodio ancora fresco: rifiuta e rimanda.
        if (b.episodes.raw()) {
            talkCooldownUntil = todd.tickCount + 400;
            Talk.bark(todd, sp, "away.notnow");
            return false;
        }
        // Con intento letale non si chiacchiera.
        return b.intent.phase() != Intent.Phase.LETHAL;
    }

    /**
     * Called after a conversation, blocking click-to-talk for 600 ticks.
     */
    public void talked() { talkCooldownUntil = todd.tickCount + 600; }
}
