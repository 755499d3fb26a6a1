/*
 * Runs a long stalking act. Each step it keeps Todd crouched within 18 to 34 blocks of the player
 * and counts how long the player has him in view. When that count climbs, he ducks toward a hiding
 * spot, and when it stays high he gives up. A limit on age also ends the act on its own.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Pedinamento lungo: Todd ti segue a distanza prudente, accovacciato,
 * sparendo dietro un riparo quando lo guardi.
 *
 * Regole:
 *  - se lo becchi a lungo a guardarlo, molla;
 *  - si ritira sempre da solo dopo 4 minuti: niente logorio.
 */
public final class ShadowAct extends Act {

    private final ServerPlayer player;
    private int seen;                 // tick in cui il giocatore lo guarda/e' nel cono
    /**
     * Hiding spot from the last cover search. It stays null when Spots.outOfSight finds none, and
     * then the cover branch is skipped.
     */
    private BlockPos cover;
    /**
     * Steps left to keep heading for cover. It is set to 60 and is only spent while cover is
     * non-null.
     */
    private int coverFor;

    public ShadowAct(Todd todd, ServerPlayer player) {
        super(todd);
        this.player = player;
    }

    @Override
    public void start() {
        todd.setArmed(false);
    }

    @Override
    protected Mode step() {
        if (!player.isAlive() || player.level() != todd.level()) return done(Mode.ROUTINE, "gone");
        if (age > 4800) return done(Mode.ROUTINE, "tired of following you");

        double d = todd.distanceTo(player);

        // Lo becco a guardarlo: 2 secondi di tolleranza, poi gioco finito.
        boolean spotted = todd.senses.seenByMark;
        // Rises by one on each watched step and falls by two otherwise, never below zero. For
        // example, 10 followed by three unwatched steps gives 4.
        seen = spotted ? seen + 1 : Math.max(0, seen - 2);
        // Both tests are needed, so a long stare from 40 blocks or more does not end the act.
        if (seen > 40 && d < 40) {
            Talk.bark(todd, player, "caught.shadow");
            return done(Mode.LEAVE, "caught following you", Episodes.Kind.SHADOW_CAUGHT);
        }

        // Se l'hai visto, vai dietro un muro (questa e' la meta' del gioco).
        if (coverFor > 0 && cover != null) {
            coverFor--;
            todd.legs.goTo(cover, Legs.Pace.WALK, 1.0);
            todd.legs.crouch(true);
            return null;
        }
        if (spotted) {
            todd.legs.stop();
            todd.legs.crouch(true);
            // Cover is searched only after more than 12 watched steps; until then he just freezes,
            // crouched. With d = 25 the two distance arguments are 25 and 35, and the floor of 18
            // applies when he is closer than that.
            if (seen > 12) {
                cover = Spots.outOfSight((ServerLevel) todd.level(), player, todd.position(),
                        Math.max(18, d), d + 10);
                coverFor = 60;
            }
            return null;
        }

        // Mantiene 18-34 blocchi: abbastanza lontano da non dare nell'occhio,
        // abbastanza vicino da non perderti dietro un angolo.
        todd.legs.crouch(d < 22);
        if (d > 34) todd.legs.follow(player, d > 60 ? Legs.Pace.JOG : Legs.Pace.WALK, 26);
        else if (d < 18) {
            // Steps 6 blocks straight away from the player, sneaking, to get back past 18.
            Vec3 away = todd.position().subtract(player.position()).normalize().scale(6);
            todd.legs.goTo(todd.position().add(away), Legs.Pace.SNEAK, 1.0);
        } else todd.legs.stop();
        todd.legs.look(player);
        return null;
    }

    @Override public boolean hidden() { return true; }
    @Override public String describe() { return "following you at " + Math.round(todd.distanceTo(player)) + " blocks"; }
}
