/*
 * Gathers, in one pass per call of tick, everything Todd perceives about his current mark into
 * public fields that the rest of the AI reads instead of querying the world itself. These fields
 * cover distance, smoothed velocity, light-limited sight, hearing, gear, surroundings and
 * witnesses. The same pass advances every debounce counter by 5. Between passes, bigNoise,
 * heardBlock and spotted push outside events into the same fields. At the end of tick, evidence
 * and learnHome turn what was just sensed into Bond observations, throttled per key through ready.
 */
package com.example.toddfang.todd;

import com.example.toddfang.mind.Sight;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Cosa vede Todd e cosa sente del mark. Raccoglie le percezioni UNA volta per tick
 * e le offre al resto dell'IA.
 *
 * <p>Non legge le cose al volo dentro ogni act: lo fa qui, una sola volta.</p>
 */
public final class Senses {

    private final Todd todd;

    Senses(Todd todd) {
        this.todd = todd;
    }

    /** Distanza dal mark, aggiornata ogni tick (999 = nessun mark). */
    public double dist = 999;

    /**
     * Todd lo vede DAVVERO? Non basta la distanza: serve la linea di vista, e la
     * distanza utile non e' fissa, dipende da quanto e' illuminato dove sta il mark
     * (accucciato e al buio si confonde con l'ombra; in piena luce lo inquadra da lontano).
     */
    public boolean toddSees;

    /** Il MARK vede Todd? Entro 96 blocchi, se Todd non e' velato. */
    public boolean seenByMark;

    /** Il mark sta correndo. */
    public boolean markSprinting;

    /** Il mark e' accucciato. */
    public boolean markSneaking;

    /** Il mark tiene in mano un'arma. */
    public boolean markArmed;

    /** Il mark sta puntando qualcosa con l'arco / la balestra / il tridente. */
    public boolean markAiming;

    /** Il mark e' ferito (o poco corazzato e mezzo ferito). */
    public boolean markWeak;

    /** Il mark porta almeno 3 pezzi di armatura di diamante/netherite. */
    public boolean markStrong;

    /** velocity per-tick del mark, calcolata dalla sua posizione (non c'e' un metodo). */
    public Vec3 markVelocity = Vec3.ZERO;

    /** Ultima posizione in cui Todd lo ha visto: verso dove andare se lo perde. */
    public Vec3 lastSeenAt = Vec3.ZERO;

    /** velocity con cui era l'ultima volta che Todd lo ha visto (per prevedere). */
    public Vec3 lastSeenVel = Vec3.ZERO;

    /** E' di notte. */
    public boolean night;

    /** E' al chiuso (niente cielo sopra, ma non in una grotta). */
    public boolean markInside;

    /** E' in una grotta (non si vede il cielo e sta sotto il livello del mare). */
    public boolean underground;

    /** Ci sono testimoni vicino al mark (player, golem, villici). */
    public boolean witnesses;

    /**
     * IL sospetto: quanto Todd e' sicuro che ci sia una presenza. Sale dove funziona
     * la linea di vista e cala quando la vista si interrompe.
     */
    public final Sight sight = new Sight();

    /** Todd sta notando ma non ti ha ancora inquadrato. */
    public boolean noticing;

    /** Ultimo punto sospetto avvistato, e quando. */
    public Vec3 glimpse = Vec3.ZERO;
    /**
     * Starts at -100 so it lies well before tick 0 until a real glimpse is recorded.
     */
    public int glimpseTick = -100;

    // ---- udito ----

    /** Moltiplicatore dell'udito di Todd: 1.0 = normale. */
    public static double HEARING = 1.0;

    /** Ultimo rumore grosso (esplosione) segnalato. */
    @Nullable public net.minecraft.world.phys.Vec3 bigNoise;

    /** Ha SENTITO il mark (passi) anche senza vederlo. */
    public boolean heard;
    /** Dove l'ha sentito, e quando: per andare a cercarlo anche a muro in mezzo. */
    public Vec3 heardAt = Vec3.ZERO;
    /**
     * Stays -1 until the first time Todd hears the mark or a block.
     */
    public int heardTick = -1;

    /** Contatore che scala di 5 a ogni tick finche' resta positivo. */
    public int sawBuilding;

    /** Il mark ha gia' incontrato Todd (da {@link Bond#met}). */
    public boolean markMet;

    /** Da quanti tick Todd non vede il mark. Si azzera quando lo vede. */
    public int ticksUnseen;

    /** Posizione del mark l'ultima volta che l'ho vista, per misurare la velocita'. */
    private Vec3 prevPos;

    /**
     * Cooldowns and sawBuilding drop even when there is no mark, so debounce time keeps passing.
     * Cooldown values may go below zero, which ready treats the same as zero. With no mark, only
     * the visibility flags, dist and sight are cleared, while lastSeenAt, glimpse and heard data
     * are kept.
     */
    void tick() {
        // i cooldown scalano di 5 a ogni chiamata
        cooldowns.replaceAll((k, v) -> v - 5);
        if (sawBuilding > 0) sawBuilding -= 5;

        ServerPlayer mark = todd.mark();
        if (mark == null) {
            dist = 999;
            noticing = false;
            seenByMark = false;
            toddSees = false;
            sight.reset();
            return;
        }
        ServerLevel level = (ServerLevel) todd.level();
        dist = todd.distanceTo(mark);

        // velocity del mark: delta posizione mediato (esponenziale). Se si teletrasporta
        // (respawn / recall) il delta enorme azzera la velocity, altrimenti l'intercept
        // mira nel vuoto per sempre.
        Vec3 pos = mark.position();
        // The 9.0 is a squared distance, so a jump of 3 blocks or more counts as a teleport, and
        // the first call (prevPos null) also gives zero. With a steady delta d per call, v settles
        // where v = 0.5v + 0.1d, so v = 0.2d. For example, 0.2 blocks per call settles at 0.04.
        if (prevPos != null && pos.distanceToSqr(prevPos) < 9.0) {
            markVelocity = markVelocity.scale(0.5).add(pos.subtract(prevPos).scale(0.10));
        } else {
            markVelocity = Vec3.ZERO;
        }
        prevPos = pos;

        // linea di visione: si vede fino a dove arriva la luce del mark.
        // Al buio si ferma davvero a ridosso; al sole Todd lo inquadra da lontano.
        // Accucciato ci vede peggio.
        double range = sightRange(level, mark);
        // Beyond 64 blocks the line-of-sight ray is never cast. Earshot is 3 when sneaking and
        // moving, 24 when sprinting, 12 when the smoothed horizontal speed exceeds 0.02, otherwise
        // 0, all times HEARING.
        boolean clear = dist < 64 && todd.hasLineOfSight(mark);
        // Hearing: sneaking, sprinting and walking each carry a different distance,
        // even without line of sight.
        boolean inMotion = markVelocity.horizontalDistance() > 0.02;
        double earshot = (mark.isShiftKeyDown() && inMotion ? 3.0 : mark.isSprinting() ? 24.0 : inMotion ? 12.0 : 0.0) * HEARING;
        // earshot reduced when there's no clear line between them (simplified)
        if (!clear) earshot *= 0.6;
        // For example, a sprinting mark behind a wall is heard under 24 × 0.6 = 14.4 blocks. A
        // mark standing still has earshot 0 and is never heard.
        heard = dist < earshot;
        boolean los = dist < range && clear;

        // Sprinting counts as full movement; otherwise scaled by horizontal speed.
        double moving = mark.isSprinting() ? 1.0 : Math.min(1.0, markVelocity.horizontalDistance() / 0.28);
        // Moving is the fraction of a 0.28 horizontal speed, capped at 1. A speed of 0.14 gives
        // 0.5.
        sight.step(los, angleTo(mark), dist, range, moving, todd.mode().hostile, 0.25);
        // Needs line of sight on this very call, so an identification made earlier does not keep
        // toddSees true once the view breaks.
        toddSees = los && sight.identified();
        // noticing = he has eyes on but hasn't identified yet
        noticing = !toddSees && sight.noticing();
        // A glimpse is recorded from certainty 0.20 upward, before the mark is identified.
        if (los && sight.certainty() >= 0.20D) {
            glimpse = pos;
            glimpseTick = todd.tickCount;
        }
        if (toddSees) {
            lastSeenAt = pos;
            lastSeenVel = markVelocity;
            ticksUnseen = 0;
        } else {
            // When hearing locks a position, lastSeenVel is left as it was and ticksUnseen is
            // capped at 40, so the trail looks fresh.
            ticksUnseen += 5;
            // hearing knowledge: if hostile and heard them, "lock in" their approximate position
            if (heard && todd.mode().hostile) {
                lastSeenAt = fuzz(pos);
                heardAt = lastSeenAt;
                heardTick = todd.tickCount;
                ticksUnseen = Math.min(ticksUnseen, 40); // he knows roughly where they are
            }
        }

        // seenByMark is computed before evidence runs, because the staring check reads it.
        seenByMark = dist < 96 && !todd.veiled() && todd.seenBy(mark, 25);
        markSprinting = mark.isSprinting();
        markSneaking = mark.isShiftKeyDown();
        markArmed = isWeapon(mark.getMainHandItem()) || isWeapon(mark.getOffhandItem());
        // Aiming also needs seenBy with a tighter second argument (6) than the 25 used for
        // seenByMark.
        markAiming = mark.isUsingItem() && (mark.getUseItem().getItem() instanceof BowItem || mark.getUseItem().getItem() instanceof CrossbowItem || mark.getUseItem().getItem() instanceof TridentItem) && todd.seenBy(mark, 6);
        // With max health 20, health 7 (< 8) is weak. With armor 2, health 11 (< 12) is also weak.
        markWeak = mark.getHealth() < mark.getMaxHealth() * 0.4f || (mark.getArmorValue() < 4 && mark.getHealth() < mark.getMaxHealth() * 0.6f);
        markStrong = strongGear(mark);
        night = level.isNight();
        // Underground means no sky at the feet and more than 8 blocks below sea level. markInside
        // checks the block above and sky light under 8, and excludes underground, so the two are
        // never both true.
        underground = !level.canSeeSky(mark.blockPosition()) && mark.getY() < level.getSeaLevel() - 8;
        markInside = !level.canSeeSky(mark.blockPosition().above())
                && level.getBrightness(LightLayer.SKY, mark.blockPosition()) < 8 && !underground;
        witnesses = hasWitnesses(level, mark);
        markMet = Bond.of(mark).met;

        // Runs last, so evidence reads the flags already refreshed on this call. When neither side
        // sees the other, evidence is skipped and its counters keep their values.
        noticeHolders(level);
        if (toddSees || seenByMark) evidence(mark);
        if (toddSees && dist < 48) learnHome(mark);
    }

    /** Fino a quanto Todd inquadra il mark: cresce con la luce del blocco dove sta. */
    private double sightRange(ServerLevel level, ServerPlayer mark) {
        // Light 0–4 gives 22 blocks, 5–8 gives 44, 9 and up gives 64. A sneaking mark at light 3
        // is seen within 13.2, and an invisible one within at most 8.
        int light = level.getMaxLocalRawBrightness(mark.blockPosition());
        double r = light < 5 ? 22 : light < 9 ? 44 : 64;
        if (mark.isShiftKeyDown()) r *= 0.6;
        // invisibility: a player with the Invisibility effect is only seen at very close range.
        return mark.isInvisible() ? Math.min(r, 8) : r;
    }

    /** Un'esplosione: da quel punto Todd SA che qualcosa e' successo. */
    public void bigNoise(net.minecraft.world.phys.Vec3 at) {
        // Only the most recent explosion point is kept.
        this.bigNoise = at;
    }

    /**
     * Todd ha SENTITO un blocco: piu' il punto e' lontano, piu' e' incerta la sua
     * conoscenza del punto. E' sapere APPROSSIMATO: basta per andare a cercarlo.
     */
    public void heardBlock(Vec3 at) {
        // Outside hostile modes a heard block is ignored entirely.
        if (todd.mode().hostile) {
            // hearing blocks: less precise than seeing
            lastSeenAt = fuzz(at);
            heardAt = lastSeenAt;
            heardTick = todd.tickCount;
            ticksUnseen = Math.min(ticksUnseen, 40);
        }
    }

    /** Avvistamento segnalato: se il mark e' vicino o in vista, Todd LO SA. */
    public void spotted(ServerPlayer mark) {
        // Reports about any player other than the current mark are dropped. Otherwise the report
        // is taken when the mark is within 16 blocks or in line of sight. The position is set
        // exactly, without fuzz, and lastSeenVel is not touched.
        if (mark != todd.mark() || (todd.distanceTo(mark) > 16 && !todd.hasLineOfSight(mark))) return;
        sight.lock();
        lastSeenAt = mark.position();
        ticksUnseen = 0;
    }

    /** Punto spostato a caso per imprecisione sensoriale, come "sentire" piuttosto che "vedere". */
    private Vec3 fuzz(Vec3 at) {
        // The error radius is 15% of the distance, capped at 3: 10 blocks gives 1.5, and 20 or
        // more gives 3. The offset has a random angle and a uniform radius in that range, so
        // points cluster toward the centre. Y is never shifted.
        double err = Math.min(3, todd.distanceToSqr(at) > 0 ? Math.sqrt(todd.distanceToSqr(at)) * 0.15 : 0);
        double a = todd.getRandom().nextDouble() * Math.PI * 2;
        double r = todd.getRandom().nextDouble() * err;
        return at.add(Math.cos(a) * r, 0, Math.sin(a) * r);
    }

    /** Quanto Todd deve GIRARE per inquadrare il player (0 = lo guarda in faccia). */
    private double angleTo(Player mark) {
        // The dot product is clamped to [-1, 1] so rounding cannot make acos return NaN. The
        // result runs from 0 to 180 degrees, and 0 is returned when the eyes coincide.
        Vec3 look = todd.getViewVector(1f).normalize();
        Vec3 to = mark.getEyePosition().subtract(todd.getEyePosition());
        if (to.lengthSqr() < 1.0e-6) return 0;
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, look.dot(to.normalize())))));
    }

    // ---- testimoni (il costo sociale) ----

    /** Players vicini al mark, o un golem, o un villager sveglio che lo vede. */
    private boolean hasWitnesses(ServerLevel level, ServerPlayer mark) {
        // Only players in the same level count, spectators never. An iron golem within the
        // 18-block box counts with no sight check, while villagers within 16 must be awake and see
        // the mark.
        for (ServerPlayer p : level.players()) {
            if (p != mark && !p.isSpectator() && p.distanceTo(mark) < 28) return true;
        }
        // un golem o un villager vigile in vista conta come testimone
        if (!level.getEntitiesOfClass(IronGolem.class, mark.getBoundingBox().inflate(18)).isEmpty()) return true;
        return !level.getEntitiesOfClass(Villager.class, mark.getBoundingBox().inflate(16),
                v -> !v.isSleeping() && v.hasLineOfSight(mark)).isEmpty();
    }

    // ---- detentori di autorita' ----

    /** Player con autorita' gia' riconosciuti. */
    private final Set<UUID> holders = new HashSet<>();
    /**
     * A single counter shared by every candidate, not kept per player. Nothing here lowers it, so
     * notice builds up across separate sightings.
     */
    private int holderNotice;

    /** Todd ha gia' riconosciuto questo player come detentore di autorita'? */
    public boolean knowsHolder(UUID id) {
        return holders.contains(id);
    }

    /** Tiene d'occhio i player con autorita' in vista e li riconosce. */
    private void noticeHolders(ServerLevel level) {
        for (ServerPlayer p : level.players()) {
            // Skips players already recognised, farther than 40 blocks, or out of Todd's line of
            // sight.
            if (holders.contains(p.getUUID()) || p.distanceTo(todd) > 40 || !todd.hasLineOfSight(p)) continue;
            if (!Authority.holds(p)) continue;
            // standing near a holder long enough → he recognises them
            if ((holderNotice += 5) >= 30) {
                holders.add(p.getUUID());
                holderNotice = 0;
                Talk.bark(todd, p, Authority.cecilus(p) ? "cecilus.seen" : "authority");
            }
        }
    }

    // ---- eventi che provano una teoria ----
    // Debounce in-memory: questi si ri-valutano ogni tick ma le prove vanno
    // registrate con cadenza. +5/tick, soglie sotto.
    private final Map<String, Integer> cooldowns = new HashMap<>();
    private int staring, aiming;
    private int followScore;
    /**
     * -1 marks that no previous distance exists yet.
     */
    private double followDistPrev = -1;

    /** Anti-spam memory: every crouch press is a timestamp; 3 within 40 ticks counts as spamming. */
    private final int[] crouches = new int[3];
    /**
     * Counts every press ever made, and its value mod 3 picks the ring slot to write next.
     */
    private int crouchAt;
    private boolean wasCrouching;

    /**
     * Crouch spam: after three sneak presses within 40 ticks, Todd crouches back.
     * Only the MARK's press edge is counted (not holding it down).
     */
    void crouchWatch() {
        ServerPlayer mark = todd.mark();
        if (mark == null) return;
        boolean now = mark.isShiftKeyDown();
        // Only the rising edge is counted, so holding the key down records a single press.
        if (now && !wasCrouching) {
            crouches[crouchAt++ % 3] = todd.tickCount;
            // After the increment, crouchAt % 3 points at the oldest of the last three presses.
            // For example, presses at ticks 100, 115 and 130 give 130 − 100 = 30 ≤ 40, which
            // counts as spam.
            boolean spam = crouchAt >= 3 && todd.tickCount - crouches[crouchAt % 3] <= 40;
            if (spam && !todd.mode().hostile && !todd.isWerewolf() && dist < 24 && todd.hasLineOfSight(mark)) {
                todd.manner.crouchBack(mark);
            }
        }
        wasCrouching = now;
    }

    /** Crouched within the last 40 ticks (keeps crouch spam from counting as sneaking near). */
    private boolean crouchSpamming() {
        // (crouchAt − 1) % 3 is the slot of the latest press. The test is a strict < 40, unlike
        // the ≤ 40 used in crouchWatch.
        return crouchAt > 0 && todd.tickCount - crouches[(crouchAt - 1) % 3] < 40;
    }

    /**
     * Returns true and arms the key when its value is absent or ≤ 0, otherwise false. Because tick
     * subtracts 5 per call, cd 800 blocks the key for 160 calls.
     */
    boolean ready(String k, int cd) {
        if (cooldowns.getOrDefault(k, 0) > 0) return false;
        cooldowns.put(k, cd);
        return true;
    }

    private void evidence(ServerPlayer mark) {
        Mode mode = todd.mode();
        boolean social = mode == Mode.APPROACH || mode == Mode.TALK || mode == Mode.ROUTINE
                || mode == Mode.WATCH || mode == Mode.VISIT;

        // ti fissa da lontano
        staring = seenByMark && dist > 10 && dist < 60 && mode != Mode.TALK ? staring + 5 : 0;
        if (staring >= 60 && ready("stare", 800)) Bond.observe(mark, Theory.Evidence.STARING);

        // si accuccia quando gli e' vicino
        if (markSneaking && toddSees && dist < 14 && mode != Mode.TALK
                && !crouchSpamming()
                && ready("sneak", 600)) {
            Bond.observe(mark, Theory.Evidence.SNEAKING_NEAR);
        }

        // tira fuori un'arma mentre gli e' vicino
        if (markArmed && dist < 6 && (mode == Mode.TALK || mode == Mode.APPROACH)
                && ready("weapon", 900)) {
            Bond.observe(mark, Theory.Evidence.WEAPON_OUT_NEAR);
        }

        // punta l'arco/balestra/tridente verso di lui mentre e' in vista
        aiming = markAiming && dist < 40 ? aiming + 5 : 0;
        if (aiming >= 10 && ready("aim", 600)) Bond.observe(mark, Theory.Evidence.AIMED_AT_ME);

        // equipaggiamento pesante, in una fase sociale
        if (markStrong && social && ready("gear", 12_000)) Bond.observe(mark, Theory.Evidence.STRONG_GEAR);

        // sembra debole, in una fase sociale
        if (markWeak && social && ready("weak", 3600)) Bond.observe(mark, Theory.Evidence.LOOKS_WEAK);

        // Todd cammina per conto suo, e il mark gli VIENE DIETRO
        if ((mode == Mode.ROUTINE || mode == Mode.LEAVE) && todd.legs.moving()
                && dist > 8 && dist < 40) {
            // The score gains 5 when the gap did not grow by more than 1.5 since the last call and
            // the two are not overlapping. Otherwise it loses 10, floored at 0. The followDistPrev
            // > 0 check skips the first call.
            if (followDistPrev > 0 && dist < followDistPrev + 1.5
                    && mark.position().distanceToSqr(todd.position()) > 1) {
                followScore += 5;
            } else {
                followScore = Math.max(0, followScore - 10);
            }
            // If the cooldown is still running, the score stays at or above 400 and the trigger is
            // retried on the next call. Reaching 400 needs at least 80 net gaining calls.
            if (followScore >= 400 && ready("follow", 1200)) {
                followScore = 0;
                Bond.observe(mark, Theory.Evidence.FOLLOWING_ME);
                todd.brain.caughtFollowing = true;
                // aveva detto che se ne andava: la promessa e' smentita
                Claims.contradicted(mark, Claims.Claim.WILL_LEAVE);
            }
        } else {
            followScore = Math.max(0, followScore - 5);
        }
        // Updated on every evidence call, even outside the following conditions, so the next
        // comparison uses the latest gap.
        followDistPrev = dist;
    }

    /** Vede il mark vicino al suo letto: Todd impara dove abita. */
    private void learnHome(ServerPlayer mark) {
        // Needs a respawn point in the mark's current dimension and the mark within 8 blocks of
        // it.
        BlockPos bed = mark.getRespawnPosition();
        if (bed == null || mark.getRespawnDimension() != mark.level().dimension()
                || !mark.blockPosition().closerThan(bed, 8)) return;
        Bond b = Bond.of(mark);
        // When the home is already known within 4 blocks, only the home_seen flag may change, and
        // it is saved only if it was not already set.
        if (b.home != null && b.home.closerThan(bed, 4)) {
            if (!b.flag("home_seen")) { b.setFlag("home_seen", true); b.save(mark); }
            return;
        }
        b.home = bed;
        b.setFlag("home_seen", true);
        boolean lied = b.flag("said_passing");
        // said_passing is consumed before saving, so CAUGHT_LYING can be observed at most once per
        // claim.
        b.setFlag("said_passing", false); // la prova vale una volta sola
        b.save(mark);
        if (lied) Bond.observe(mark, Theory.Evidence.CAUGHT_LYING);
    }

    // ---- classificazione gear ----

    public static boolean isWeapon(ItemStack s) {
        return s.getItem() instanceof SwordItem || s.getItem() instanceof AxeItem
                || s.getItem() instanceof BowItem || s.getItem() instanceof CrossbowItem
                || s.getItem() instanceof TridentItem;
    }

    /** 3+ pezzi di diamante/netherite. */
    private static boolean strongGear(Player p) {
        // Counts the four armor slots. Three of four pieces in diamond or netherite makes the gear
        // strong.
        int strong = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (p.getItemBySlot(slot).getItem() instanceof ArmorItem a
                    && (a.getMaterial() == ArmorMaterials.DIAMOND || a.getMaterial() == ArmorMaterials.NETHERITE)) {
                strong++;
            }
        }
        return strong >= 3;
    }

    /**
     * Dove sara' il mark fra {@code ticks} (intercetta, non inseguimento), sul piano
     * orizzontale. Velocity limitata a 0.6 blocchi/tick.
     */
    public Vec3 predict(ServerPlayer mark, int ticks) {
        Vec3 v = markVelocity;
        // 0.36 is 0.6 squared. Vertical motion is dropped from the result, so for example velocity
        // (0.3, 0, 0.4) over 10 ticks adds (3, 0, 4).
        if (v.lengthSqr() > 0.36) v = v.normalize().scale(0.6);
        return mark.position().add(v.x * ticks, 0, v.z * ticks);
    }
}
