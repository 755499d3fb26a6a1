/*
 * Drives Todd's pursuit of one player. start() arms him, locks his sight and picks an opening bark
 * from reason. Each step() then works through ordered exits before chasing: death or a dimension
 * change, a creative pause, flight from an Authority or from low health, the five-minute limit,
 * lost sight, and being unreachable. The chase aims at a predicted position through pursue(),
 * steering straight when flatBetween finds open level ground and pathfinding otherwise. In reach
 * he swings or sometimes plays a scene, at mid range as a human he throws knives, and as a
 * werewolf he leaps on a cooldown.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Todd;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Inseguimento vero, con anticipo sulla traiettoria. */
public final class HuntAct extends Act {

    private final ServerPlayer p;
    private final String reason;
    /**
     * First taunt after 200 ticks, ten seconds.
     */
    private int nextTaunt = 200;
    private int unreachable;
    /**
     * Starts at 0, so the first pre-decrement gives -1 and a scene is possible on the first swing
     * in reach.
     */
    private int sceneCooldown;
    private int leapReadyAt;
    private int paused;

    public HuntAct(Todd todd, ServerPlayer p, String reason) {
        super(todd);
        this.p = p;
        this.reason = reason;
    }

    @Override
    public void start() {
        todd.setArmed(true);
        todd.setMark(p);
        todd.combat.setTarget(p);
        todd.senses.sight.lock();
        // The hunt starts on where the player is now, not on an older sighting.
        todd.senses.lastSeenAt = p.position();
        todd.senses.ticksUnseen = 0;
        com.example.toddfang.talk.Conversation.abort(p);
        // Any other reason takes the default; for example ArsonAct passes "home".
        String key = switch (reason) {
            case "wolf" -> "hunt.wolf";
            case "self" -> "hunt.self";
            default -> todd.isBandaged() ? "bandaged.return" : "hunt.open";
        };
        Talk.bark(todd, p, key);
    }

    @Override
    protected Mode step() {
        if (!p.isAlive() || p.level() != todd.level()) return done(Mode.LEAVE, p.isAlive() ? "you went elsewhere" : "you died");
        if (p.isCreative() || p.isSpectator()) {
            // In creativa o da spettatore non attacca: resta fermo a guardarti,
            // al massimo per un minuto.
            if (++paused > 20 * 60) return done(Mode.LEAVE, "you stayed untouchable");
            // Creative or spectator: he waits, and paused counts the ticks.
            todd.legs.stop();
            todd.legs.look(p);
            return null;
        }
        // Reset whenever the player is back in a normal mode, so the one-minute limit counts only
        // an unbroken stretch.
        paused = 0;

        if (com.example.toddfang.todd.Authority.avoids(todd, p)) {
            // Davanti a un'Autorità fugge.
            todd.director.go(Mode.FLEE, new FleeAct(todd, p), "an Authority: not fighting that");
            return null;
        }
        // Gravemente ferito e con la salvezza già spesa: fugge.
        if (!todd.isWerewolf() && todd.getHealth() < todd.getMaxHealth() * 0.25f
                && com.example.toddfang.world.Bond.of(p).saveUsed) {
            // Low-health flight needs both human form and the Bond's save already used.
            todd.director.go(Mode.FLEE, new FleeAct(todd, p), "mortally wounded with no save");
            return null;
        }
        // 6000 ticks of age, five minutes in total.
        if (age > 20 * 60 * 5) return done(Mode.LEAVE, "hunt too long");

        Senses s = todd.senses;
        double d = todd.distanceTo(p);
        // Lo vede, oppure è vicinissimo e in linea di vista.
        boolean sees = s.toddSees || (d < 5 && todd.hasLineOfSight(p));

        // Unseen for over 60 ticks and more than 6 blocks away hands off to SEARCH with the last
        // sighting and a refuge guess. Otherwise he runs to the last seen point plus 20 ticks of
        // its velocity; for example a velocity of (0.2,0,0) puts the target 4 blocks ahead.
        if (!sees) {
            // Perso di vista da più di tre secondi e non vicino: passa alla
            // ricerca. Altrimenti corre dove prevede che sia.
            if (s.ticksUnseen > 60 && d > 6) {
                todd.director.go(Mode.SEARCH, new SearchAct(todd, p, s.lastSeenAt,
                        s.lastSeenVel, false,
                        com.example.toddfang.todd.Foresight.refuge(todd, p, s.lastSeenVel)),
                        "ti ha perso di vista");
                return null;
            }
            todd.legs.goTo(s.lastSeenAt.add(s.lastSeenVel.scale(20)), Legs.Pace.RUN, 0.5);
            return null;
        }

        // Grows by 1 on each step that Legs reports unreachable within 24 blocks, and otherwise
        // falls by 2, floored at 0. Above 120, a waiting SEARCH starts at the player's position.
        unreachable = todd.legs.unreachable() && d < 24 ? unreachable + 1 : Math.max(0, unreachable - 2);
        if (unreachable > 120) {
            todd.director.go(Mode.SEARCH, new SearchAct(todd, p, p.position(), net.minecraft.world.phys.Vec3.ZERO, true), "can't reach you: waits");
            return null;
        }

        // Da lupo balza quando è fra 4,5 e 10 blocchi.
        if (todd.isWerewolf() && sees && d > 4.5 && d < 10 && todd.onGround()
                && todd.tickCount > leapReadyAt) {
            // An 80-tick cooldown between leaps.
            leapReadyAt = todd.tickCount + 80;
            todd.triggerWolfAnim("leap");
            // The aim is taken now, 8 ticks ahead, and captured for the delayed jump.
            Vec3 aim = s.predict(p, 8);
            // Prima l'animazione, poi lo stacco.
            todd.delayed(5, () -> {
                // Checked again after the 5-tick delay, since Todd may have died or left the
                // ground.
                if (!todd.isAlive() || !todd.onGround()) return;
                Vec3 dir = aim.subtract(todd.position()).multiply(1, 0, 1);
                double len = dir.length();
                if (len < 0.1) return;
                // Scatto basso e rapido verso il punto previsto.
                dir = dir.scale(Math.min(1.25, len * 0.16) / len);
                todd.setDeltaMovement(dir.x, 0.5, dir.z);
                todd.hasImpulse = true;
            });
        }

        // Runs on every step where he sees the player, even in reach.
        pursue(d);

        // A tiro colpisce; ogni tanto gioca invece la scena.
        if (d <= todd.combat.reach(p) + 0.3) {
            // La scena solo da umano, se il giocatore lo vede ed è a terra.
            if (--sceneCooldown < 0 && !todd.isWerewolf() && todd.seenBy(p, 40)
                    && p.onGround() && todd.getRandom().nextFloat() < 0.08f) {
                // Holds back further scenes for 600 ticks. If playNonAspetto returns false, the
                // swing below still happens.
                sceneCooldown = 600;
                if (com.example.toddfang.scene.Scenes.playNonAspetto(todd, p)) return null;
            }
            todd.combat.swingAt(p);
        }

        // Knives are thrown only in human form, at 7 to 18 blocks, while the knife hand is not
        // down.
        if (!todd.isWerewolf() && d >= 7 && d <= 18 && !todd.combat.knifeHandDown())
            todd.knives.tryThrow(p, d);

        if (--nextTaunt <= 0) {
            // The next taunt comes after 300 to 599 ticks.
            nextTaunt = 300 + todd.getRandom().nextInt(300);
            Talk.bark(todd, p, todd.isWerewolf() ? "hunt.wolf" : "hunt.taunt");
        }
        return null;
    }

    private void pursue(double d) {
        Senses s = todd.senses;
        // Anticipo sulla traiettoria, maggiore con la distanza.
        int lead = (int) Mth.clamp(d / 7, 0, 10);
        Vec3 aim = s.predict(p, lead);
        // Gli va incontro. Non segue la scia.
        // Scatti a intervalli, solo da umano.
        boolean burst = !todd.isWerewolf() && d > 6 && d < 40 && (age % 140) < 60;
        // Under 3 blocks he jogs; in a burst he sprints, otherwise he runs. Bursts fill the first
        // 60 of every 140 ticks of age.
        Legs.Pace pace = d < 3 ? Legs.Pace.JOG : burst ? Legs.Pace.SPRINT : Legs.Pace.RUN;
        todd.legs.sprintJumps(burst);
        // In linea retta solo se vicino, alla stessa quota e con terreno piano
        // in mezzo; altrimenti segue il percorso.
        boolean straight = d < 18 && Math.abs(p.getY() - todd.getY()) < 1.2
                && flatBetween(todd.position(), aim);

        // Direct steering is used only under 18 blocks, within 1.2 blocks of height and over
        // ground that flatBetween accepts; otherwise the path is followed.
        if (straight) todd.legs.steer(aim, pace);
        else todd.legs.goTo(aim, pace, 0.5);
        todd.legs.look(p);
    }

    /**
     * Vero se fra i due punti, blocco per blocco, c'è passaggio libero alto due
     * blocchi e nessun salto più profondo di un blocco.
     */
    private boolean flatBetween(net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b) {
        // Only horizontal distance counts; height differences are ignored.
        net.minecraft.world.phys.Vec3 d = b.subtract(a).multiply(1, 0, 1);
        double len = d.length();
        // Anything under a block counts as passable.
        if (len < 1.0) return true;
        net.minecraft.world.phys.Vec3 step = d.scale(1.0 / len);
        // Samples each whole block along the line, excluding the start point; the 0.2 lift places
        // the sample in the block where the body stands.
        for (double t = 1.0; t < len; t += 1.0) {
            net.minecraft.core.BlockPos feet =
                    net.minecraft.core.BlockPos.containing(a.add(step.scale(t)).add(0, 0.2, 0));
            net.minecraft.world.level.Level level = todd.level();
            // Il corpo non ci sta (muro)
            if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) return false;
            // The head block above must be free too.
            if (!level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) return false;
            // Sotto c'è il vuoto per due blocchi (guado, baratro)
            if (level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()
                    && level.getBlockState(feet.below(2)).getCollisionShape(level, feet.below(2)).isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public void stop() {
        // Turns off sprint jumps and clears the target; the armed state is not reset here.
        todd.legs.sprintJumps(false);
        todd.combat.setTarget(null);
    }

    public ServerPlayer target() { return p; }

    @Override
    public String describe() {
        // Distance is rounded to whole blocks.
        return "hunting " + p.getName().getString() + " (" + reason + ") at " + Math.round(todd.distanceTo(p));
    }
}
