/*
 * Runs a night ambush on a sleeping player in three phases chosen by shared state. First he lurks
 * out of sight until the player sleeps; then he walks to the bed once the entering flag latches;
 * then a single wake roll happens at the bed. A door passed on the way and a pet the player has
 * tamed both raise the wake chance. If the player wakes, or the sleep scene does not start,
 * swingAt arms a delayed strike that hands over to a hunt. Waking early, straying from home or
 * spotting him switches to an ambush or hunt act instead.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;

/**
 * Agguato nel sonno. Todd aspetta di notte che ti metti a letto, poi entra
 * e arriva al letto. Preparativi che cambiano le carte:
 *   - una porta vicino al suo percorso cigola: piu' probabile che ti svegli;
 *   - un animale domestico vicino alza ancora la probabilita' di risveglio.
 * Se ti svegli, colpisce e poi caccia; altrimenti parte la scena del sonno.
 */
public final class SleepAct extends Act {

    /**
     * Lurking lasts 7200 steps at most, counted from the act's start.
     */
    private static final int LURK_MAX = 20 * 360;
    /**
     * Steps allowed between starting to enter and reaching the bed.
     */
    private static final int ENTER_MAX = 800;
    // Probabilita' base di risvegliarti da solo.
    public static double wakeBase = 0.30;

    private final ServerPlayer player;
    @Nullable private BlockPos lurk;
    @Nullable private BlockPos bed;
    private boolean entering;
    private boolean creaked;
    private int enterAge;
    private int swingAt = -1;     // >= 0: risveglio attivo

    public SleepAct(Todd todd, ServerPlayer player) {
        super(todd);
        this.player = player;
    }

    /** Todd sta entrando nella casa. */
    public boolean entering() { return entering; }

    public ServerPlayer target() { return player; }

    @Override
    public void start() {
        todd.setArmed(false);
        todd.setMark(player);
    }

    @Override
    protected Mode step() {
        if (!player.isAlive() || player.level() != todd.level()) return done(Mode.LEAVE, "gone");

        if (swingAt >= 0) return wokeStrike(); // ti sei svegliato: colpisce

        if (!entering) {
            if (!player.isSleeping()) return lurk(); // aspetta che ti addormenti
            // Latches on the first step the player is asleep, so later steps go straight to
            // enter() and never lurk again.
            entering = true;
            enterAge = age;
            // Falls back to the home stored in the player's Bond. When neither exists, bed stays
            // null and enter() heads for the player's own position instead.
            bed = player.getSleepingPos().orElse(Bond.of(player).home);
            ToddFangMod.LOGGER.info("[Todd] dormi: entra (letto a {} blocchi)",
                    bed == null ? -1
                            : Math.round(Math.sqrt(bed.distToCenterSqr(todd.position()))));
        }
        return enter();
    }

    /** Apposta fuori dalla casa, di notte, finche' non ti decidi a dormire. */
    private Mode lurk() {
        // Ends at LURK_MAX, or as soon as it is no longer night.
        if (age > LURK_MAX || !todd.level().isNight())
            return done(Mode.ROUTINE, "sleep attack: you didn't go to bed");

        double d = todd.distanceTo(player);
        // The age > 40 guard gives a grace period while he first moves into hiding.
        if (todd.senses.seenByMark && d < 12 && age > 40) {
            Talk.bark(todd, player, "ambush.blown");
            Bond.observe(player, Theory.Evidence.AVOIDED_MY_AMBUSH);
            return done(Mode.LEAVE, "sleep attack: you saw him outside", Episodes.Kind.AMBUSH_BLOWN);
        }
        Bond b = Bond.of(player);
        // Sei uscito di casa lontano senza dormire: torna all'agguato classico.
        if (b.home != null && !player.blockPosition().closerThan(b.home, 40)) {
            todd.director.go(Mode.AMBUSH, new AmbushAct(todd, player, Scheme.BACKSTAB),
                    "sleep attack: you came out, he follows");
            return null;
        }
        // The spot is recomputed every 200 steps so it follows a player moving around.
        if (lurk == null || age % 200 == 0)
            lurk = Spots.outOfSight((ServerLevel) todd.level(), player, todd.position(), 9, 15);
        if (lurk != null && !todd.blockPosition().closerThan(lurk, 1.5))
            todd.legs.goTo(lurk, d < 24 ? Legs.Pace.SNEAK : Legs.Pace.WALK, 1.0);
        else todd.legs.stop();
        todd.legs.crouch(d < 24);
        todd.legs.look(player);
        return null;
    }

    /** Cammina verso il letto. */
    private Mode enter() {
        // Measured from enterAge, so time spent lurking does not count against the 800.
        if (age - enterAge > ENTER_MAX)
            return done(Mode.LEAVE, "sleep attack: can't reach the bed");

        if (!player.isSleeping()) {
            // Ti sei alzato prima che arrivasse: cambia piano.
            if (todd.senses.seenByMark && todd.distanceTo(player) < 12) {
                Talk.bark(todd, player, "home.ambush.seen");
                todd.director.go(Mode.HUNT, new HuntAct(todd, player, "home"),
                        "sleep attack: you woke and saw him");
            } else {
                todd.director.go(Mode.AMBUSH, new AmbushAct(todd, player, Scheme.BACKSTAB),
                        "sleep attack: you woke, he comes from behind");
            }
            return null;
        }

        Vec3 to = bed != null ? Vec3.atBottomCenterOf(bed) : player.position();
        double d = todd.position().distanceTo(to);

        // Latched once, so passing any door on the way is enough even after he moves on.
        if (!creaked && doorNear()) creaked = true; // passa accanto a una porta: cigola

        // He stops 2.2 blocks from the bed's bottom centre and sneaks only for the last 8 blocks.
        if (d > 2.2) {
            todd.legs.crouch(false);
            todd.legs.goTo(to, d < 8 ? Legs.Pace.SNEAK : Legs.Pace.WALK, 1.6);
            // An unreachable target is tolerated for the first 160 steps of entering before he
            // gives up.
            if (todd.legs.unreachable() && age - enterAge > 160)
                return done(Mode.LEAVE, "sleep attack: can't get in");
            return null;
        }
        todd.legs.stop();
        todd.legs.look(player.getEyePosition());
        return arrive();
    }

    /** Ti e' vicino: la resa dei conti parte da qui. */
    private Mode arrive() {
        Rng r = Loop.plan((ServerLevel) todd.level(), Loop.key("sleep.wake"));
        // For example, a creaked door plus a nearby pet gives 0.30 + 0.30 + 0.25 = 0.85. The cap
        // keeps the chance at 0.85 or less even if wakeBase is raised.
        double p = wakeBase
                + (creaked ? 0.30 : 0)
                + (petNear() ? 0.25 : 0);
        boolean woke = r.chance(Math.min(0.85, p));
        ToddFangMod.LOGGER.info("[Todd] al letto: {} (probabilita' {}%, porta {}, animale {})",
                woke ? "ti svegli" : "dormi", Math.round(p * 100), creaked, petNear());
        if (!woke) {
            // When the scene does not start, control falls through to the wake path, so a failed
            // scene plays out like waking.
            if (Scenes.playSonno(todd, player)) return null; // morte nel sonno, in scena
        }
        // Ti sei svegliato (o la scena non e' partita): resiste un attimo, poi coltello.
        player.stopSleepInBed(true, true);
        todd.veil.drop();
        todd.setArmed(true);
        Talk.bark(todd, player, "sleep.woke");
        // Arms the strike 18 steps from now; from this point hidden() also reports false.
        swingAt = age + 18;
        return null;
    }

    /** Addosso a chi si sveglia di soprassalto: un colpo, poi caccia vera. */
    private Mode wokeStrike() {
        todd.legs.look(player);
        if (age < swingAt) return null;
        // The swing needs reach plus 0.3, but the hand-over to the hunt happens either way.
        if (todd.distanceTo(player) <= todd.combat.reach(player) + 0.3)
            todd.combat.swingAt(player);
        todd.director.go(Mode.HUNT, new HuntAct(todd, player, "home"),
                "sleep attack: you woke in time");
        return null;
    }

    /**
     * Checks the 3 by 2 by 3 box of blocks around his feet for any door.
     */
    private boolean doorNear() {
        BlockPos t = todd.blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(t.offset(-1, 0, -1), t.offset(1, 1, 1)))
            if (todd.level().getBlockState(p).is(BlockTags.DOORS)) return true;
        return false;
    }

    /**
     * True when an animal tamed by this player is near the player's box, inflated by 10.
     */
    private boolean petNear() {
        return !todd.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(10),
                p -> p.isTame() && player.getUUID().equals(p.getOwnerUUID())).isEmpty();
    }

    @Override public boolean hidden() { return swingAt < 0; } // nascosto fino al risveglio
    @Override public String describe() {
        return entering ? "coming in while you sleep" + (creaked ? " (the door creaked)" : "")
                : "waiting outside your home for you to go to bed";
    }
}
