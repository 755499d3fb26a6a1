/*
 * Registers the handlers for the cutscene commands that move a Todd through a SceneAct, and starts
 * the cutscenes themselves. Each handler resolves the "todd" role to a living Todd and does
 * nothing otherwise. It gets the shared SceneAct through scene() and reads optional numbers and
 * flags from the command's JSON, falling back to defaults. The triggers first check that the
 * player can watch: not Creative or Spectator, not already in a cutscene, and Todd not a werewolf.
 * They then go through start(), which puts Todd in SCENE mode before asking Cinema to play.
 * ChaseRun pins are paired: the sleep triggers pin before starting and unpin on failure, while
 * kill and release unpin.
 */
package com.example.toddfang.scene;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.SceneAct;
import com.google.gson.JsonObject;
import com.rezero.authcore.cinema.Cinema;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Le cutscene.</b> Registra i comandi che le scene usano per muovere Todd
 * e avvia le scene stesse.
 *
 * <ul>
 *   <li>{@code toddfang:non_aspetto} — durante la caccia, quando il giocatore
 *       cade; la variante {@code _vicino} se Todd è già a pochi passi.</li>
 *   <li>{@code toddfang:sonnifero} — il giocatore viene bloccato sul posto.</li>
 *   <li>{@code toddfang:sonno} — il giocatore viene svegliato dal letto e
 *       bloccato sul posto.</li>
 * </ul>
 */
public final class Scenes {

    /**
     * Cutscene ids handed to Cinema.play; playNonAspetto picks the near variant when Todd is
     * within NEAR.
     */
    public static final String NON_ASPETTO = "toddfang:non_aspetto";
    /** Stessa scena, ma lui è già vicino. */
    public static final String NON_ASPETTO_NEAR = "toddfang:non_aspetto_vicino";
    public static final String SONNIFERO = "toddfang:sonnifero";
    public static final String SONNO = "toddfang:sonno";

    private Scenes() {}

    /**
     * Every trigger checks this, so a second cutscene never starts over one that is already
     * running for the same player.
     */
    public static boolean playing(ServerPlayer sp) { return Cinema.isPlaying(sp); }

    // =====================================================================
    // ---- registrazione --------------------------------------------------
    // =====================================================================
    public static void register() {

        // Blocca o libera il giocatore che guarda la scena.
        Cinema.on("toddfang:pin", c -> ChaseRun.pin(c.viewer(), bool(c.data(), "on", true)));
        // Moves Todd behind the viewer at "dist" blocks (default 9), but only when he is farther
        // than NEAR; if no ground is found he is not placed at all.
        Cinema.on("toddfang:place", c -> {
            Todd t = todd(c.role("todd"));
            if (t == null) return;
            SceneAct s = scene(t, c.viewer());
            ServerPlayer p = c.viewer();
            double dist = num(c.data(), "dist", 9);
            if (t.distanceTo(p) <= NEAR) return; // già addosso: niente da piazzare
            // Alle spalle del giocatore, a "dist" blocchi, sul primo suolo utile.
            double yaw = Math.toRadians(p.getYRot());
            // The offset is the facing direction reversed: with yaw 0 and dist 9, sin gives 0 and
            // cos gives 1, so the point is (x, y, z − 9).
            Vec3 behind = new Vec3(p.getX() + Math.sin(yaw) * dist, p.getY(),
                    p.getZ() - Math.cos(yaw) * dist);
            BlockPos g = Spots.ground(p.level(), BlockPos.containing(behind), 4);
            // A null ground means no placement, and the scene continues with Todd where he was.
            if (g != null) s.place(Vec3.atBottomCenterOf(g), p);
        });
        // The "stop" default is 1.6 and the "arrive" default is 0; "arrive" is truncated to an int
        // before being passed to approach.
        Cinema.on("toddfang:approach", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) scene(t, c.viewer())
                    .approach(c.viewer(), num(c.data(), "stop", 1.6),
                            (int) num(c.data(), "arrive", 0));
        });
        Cinema.on("toddfang:hold", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) scene(t, c.viewer()).hold(c.viewer());
        });
        // Only animates Todd; it neither creates nor reuses a SceneAct.
        Cinema.on("toddfang:wink", c -> { Todd t = todd(c.role("todd")); if (t != null) t.wink(); });
        Cinema.on("toddfang:eyes", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) t.setGlowEyes(bool(c.data(), "on", true));
        });
        // Plays the EXECUTE animation only; the actual damage comes from the separate
        // "toddfang:kill" command.
        Cinema.on("toddfang:execute", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) t.playAction(Todd.Action.EXECUTE);
        });
        // Libera il giocatore e lo uccide; Todd esce di scena subito dopo.
        Cinema.on("toddfang:kill", c -> {
            Todd t = todd(c.role("todd"));
            ServerPlayer p = c.viewer();
            // Unpinned first, so the player is never left pinned, even when no Todd is found.
            ChaseRun.pin(p, false);
            if (t != null) {
                // after(Mode.LEAVE) is called before the damage, so it is set even if the hit is
                // absorbed.
                scene(t, p).after(Mode.LEAVE);
                // Clearing the invulnerability ticks means a recent hit cannot cause the
                // 1000-point attack to be ignored.
                p.invulnerableTime = 0;
                // Se il colpo lo lascia vivo, lo uccide comunque (tranne in Creative/Spectator).
                p.hurt(t.damageSources().mobAttack(t), 1000f);
                if (p.isAlive() && !p.isCreative() && !p.isSpectator()) {
                    p.kill();
                }
            } else {
                // Without a living Todd there is only generic damage and no kill() fallback if it
                // is absorbed.
                p.hurt(p.damageSources().generic(), 1000f);
            }
        });
        // The "dist" default is 7 and the "ticks" default is 80; "ticks" is truncated to an int.
        Cinema.on("toddfang:drag", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) scene(t, c.viewer())
                    .drag(c.viewer(), num(c.data(), "dist", 7), (int) num(c.data(), "ticks", 80));
        });
        // Lo piazza di lato al giocatore, a "dist" blocchi, e lo tiene fermo lì.
        Cinema.on("toddfang:over", c -> {
            Todd t = todd(c.role("todd"));
            if (t == null) return;
            ServerPlayer p = c.viewer();
            SceneAct s = scene(t, p);
            // Adding 90 degrees turns the behind-offset sideways: with yaw 0 it becomes 90, sin 1
            // and cos 0, so the default point is (x + 1.4, y, z).
            double yaw = Math.toRadians(p.getYRot() + 90);
            double d = num(c.data(), "dist", 1.4);
            BlockPos g = Spots.ground(p.level(),
                    BlockPos.containing(p.getX() + Math.sin(yaw) * d, p.getY(),
                            p.getZ() - Math.cos(yaw) * d), 2);
            if (g != null) s.place(Vec3.atBottomCenterOf(g), p);
            // hold runs even when no ground was found, so Todd is then held wherever he already
            // stood.
            s.hold(p);
        });
        // Always unpins the viewer. Todd goes back to ROUTINE only if he is still in SCENE mode,
        // so one already sent to LEAVE by the kill command is not pulled back.
        Cinema.on("toddfang:release", c -> {
            Todd t = todd(c.role("todd"));
            ChaseRun.pin(c.viewer(), false);
            if (t != null && t.mode() == Mode.SCENE)
                t.director.go(Mode.ROUTINE, "the scene releases him");
        });
    }

    @Nullable
    private static Todd todd(@Nullable Entity e) {
        // A missing role, a non-Todd entity or a dead Todd all give null, which turns every
        // handler into a no-op for Todd.
        return e instanceof Todd t && t.isAlive() ? t : null;
    }

    /** Distanza entro cui Todd conta come già vicino al giocatore. */
    public static final double NEAR = 6.5;
    /**
     * The half-size by which the player's bounding box is inflated when onFall looks for hunting
     * Todds.
     */
    private static final double REACH = 24;

    /**
     * Reuses the current SceneAct when Todd is already in SCENE with one, so all commands of one
     * cutscene share the act that start() installed. Otherwise it installs a fresh act for this
     * viewer. A reused act keeps whatever viewer it was created with.
     */
    private static SceneAct scene(Todd t, ServerPlayer viewer) {
        if (t.mode() == Mode.SCENE && t.director.act() instanceof SceneAct s) return s;
        SceneAct fresh = new SceneAct(t);
        fresh.viewer(viewer);
        t.director.go(Mode.SCENE, fresh, "in a scene");
        return fresh;
    }

    // =====================================================================
    // ---- i trigger ------------------------------------------------------
    // =====================================================================

    /**
     * Il giocatore è caduto: se un Todd a portata gli dà la caccia, parte la
     * scena. Mai se ne sta già guardando un'altra.
     */
    public static boolean onFall(ServerPlayer sp) {
        // Creative, Spectator or an already playing cutscene make a fall start nothing.
        if (sp.isCreative() || sp.isSpectator() || playing(sp)) return false;
        // Only Todds hunting this very player and not in werewolf form count. The loop returns on
        // the first match, so at most one Todd is tried, in the order getEntitiesOfClass returns
        // them.
        for (Todd t : sp.level().getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(REACH),
                x -> x.mode() == Mode.HUNT && x.combat.target() == sp && !x.isWerewolf())) {
            return playNonAspetto(t, sp);
        }
        return false;
    }

    public static boolean playNonAspetto(Todd t, ServerPlayer sp) {
        // The checks are repeated because this method is public and can be called without onFall.
        if (sp.isCreative() || sp.isSpectator() || t.isWerewolf() || playing(sp)) return false;
        double d = t.distanceTo(sp);
        // The variant is chosen from the distance before any teleport: at 5 blocks it is the near
        // scene, at 8 the normal one.
        String id = d <= NEAR ? NON_ASPETTO_NEAR : NON_ASPETTO;
        // Under 2.2 blocks, Todd is moved 2.6 blocks from the player along the flattened
        // player-to-Todd direction, then snapped to the centre of the ground block found near that
        // point. If no ground is found, he stays put.
        if (d < 2.2) {
            // Troppo addosso: lo allontana un po', sul suolo, dalla sua parte.
            Vec3 back = t.position().subtract(sp.position())
                    .multiply(1, 0, 1).normalize().scale(2.6);
            BlockPos g = Spots.ground(sp.level(), BlockPos.containing(sp.position().add(back)), 2);
            if (g != null) t.teleportTo(g.getX() + 0.5, g.getY(), g.getZ() + 0.5);
        }
        // The distance d passed on is the one measured before the teleport; start only logs it.
        return start(t, sp, id, d);
    }

    public static boolean playSleep(Todd t, ServerPlayer sp) {
        // Only IllegalArgumentException from Cinema.play makes start return false, so the unpin
        // below runs only in that case.
        if (sp.isCreative() || sp.isSpectator() || t.isWerewolf() || playing(sp)) return false;
        // Si blocca prima di avviare; se la scena non parte, si libera.
        ChaseRun.pin(sp, true);
        if (start(t, sp, SONNIFERO, t.distanceTo(sp))) return true;
        ChaseRun.pin(sp, false);
        return false;
    }

    /** Sveglia il giocatore dal letto, lo blocca e avvia la scena. */
    public static boolean playSonno(Todd t, ServerPlayer sp) {
        if (sp.isCreative() || sp.isSpectator() || t.isWerewolf() || playing(sp)) return false;
        // The player is taken out of bed before being pinned, so the scene does not begin with
        // them still lying down.
        sp.stopSleepInBed(true, true);
        ChaseRun.pin(sp, true);
        if (start(t, sp, SONNO, t.distanceTo(sp))) return true;
        ChaseRun.pin(sp, false);
        return false;
    }

    /** Mette Todd in scena per questo giocatore e avvia la cutscene. */
    private static boolean start(Todd t, ServerPlayer sp, String id, double dist) {
        // Kept only for the log line.
        Mode before = t.mode();
        SceneAct s = new SceneAct(t);
        s.viewer(sp);
        // Todd must already be in SCENE with this act before play, because the cutscene's commands
        // find it through scene() instead of making a new one.
        t.director.go(Mode.SCENE, s, "cutscene " + id);
        try {
            Cinema.play(sp, id, Map.of("todd", t));
            ToddFangMod.LOGGER.info("[Todd] cutscene {} (Todd a {} blocchi, prima {})",
                    id, String.format("%.1f", dist), before);
            return true;
        } catch (IllegalArgumentException bad) {
            // Una cutscene rotta non deve lasciarlo piantato lì per sempre.
            ToddFangMod.LOGGER.error("[Todd] la cutscene {} non parte: {}", id, bad.getMessage());
            // On failure Todd hunts the viewer even when the scene was a sleep one. Any other
            // exception type is not caught here.
            t.director.go(Mode.HUNT, new HuntAct(t, sp, "scene-failed"),
                    "cutscene broke: back to hunting");
            return false;
        }
    }

    /**
     * A missing key gives the default; a value present but not numeric makes Gson's getAsDouble
     * throw.
     */
    private static double num(JsonObject d, String k, double def) {
        return d.has(k) ? d.get(k).getAsDouble() : def;
    }

    /**
     * Same lookup as num: a missing key gives the default, and a non-boolean value makes
     * getAsBoolean throw.
     */
    private static boolean bool(JsonObject d, String k, boolean def) {
        return d.has(k) ? d.get(k).getAsBoolean() : def;
    }
}
