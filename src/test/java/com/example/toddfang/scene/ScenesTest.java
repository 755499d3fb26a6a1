/*
 * Cutscenes through the stand-in start: /todd test scene plays a timeline through Scenes' handlers
 * (Todd placed and walking up, the viewer pinned, then killed), a second scene never starts over
 * a playing one, the death that ends it follows the RBD branch of WorldEvents.onDeath, and it
 * comes under Resistance V too.
 */
package com.example.toddfang.scene;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Intent;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Grace;
import com.rezero.authcore.cinema.Cinema;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScenesTest {
    @Test
    void aSceneKillsItsViewerAndTheLoopDecidesWhatTheDeathCosts(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/tag @s add authcore.rbd");
        host.run("/todd phase wary");
        ServerPlayer p = host.player;
        assertTrue(host.run("/todd test scene wont_wait").contains("scene wont_wait"));
        Todd todd = host.level.getEntitiesOfClass(Todd.class, p.getBoundingBox().inflate(32), t -> true).get(0);
        assertTrue(Cinema.isPlaying(p));
        assertEquals(Mode.SCENE, todd.mode());

        // non_aspetto: placed 9 behind, walks up within 80 ticks, holds at 85, kills at 140.
        host.ticks(84);
        assertTrue(todd.distanceTo(p) < 2.5, "Todd came up: " + todd.distanceTo(p));
        assertNotNull(p.getForcedPose(), "the viewer lies pinned");
        assertFalse(p.isDeadOrDying());
        assertTrue(host.run("/todd test scene sedative").contains("won't start"), "no scene over a playing one");

        host.ticks(60);
        assertTrue(p.isDeadOrDying(), "killed at the end");
        assertFalse(Cinema.isPlaying(p));
        // An RBD holder loops: the grudge stays and the grace is the short one.
        assertEquals(Intent.Phase.WARY, Bond.of(p).intent.phase());
        host.ticks(1250);
        assertFalse(Grace.active(p));
        assertNotEquals(Mode.SCENE, todd.mode(), "released once the scene is over");

        // Without RBD, death ends the grudge and the grace lasts 6000 ticks.
        host.run("/respawn");
        p = host.player;
        host.run("/tag @s remove authcore.rbd");
        host.run("/todd phase wary");
        assertTrue(host.run("/todd test scene sedative").contains("scene sedative"));
        String out = host.ticks(220);
        assertTrue(p.isDeadOrDying(), "sonnifero kills at 215");
        assertTrue(out.contains("Dev e' morto senza RBD"), out);
        assertEquals(Intent.Phase.FRIEND, Bond.of(p).intent.phase());
        host.ticks(1250);
        assertTrue(Grace.active(p));

        // Resistance V keeps the blow from hurting; the scene kills him anyway.
        host.run("/respawn");
        p = host.player;
        host.run("/todd test god");
        assertTrue(host.run("/todd test scene sedative").contains("scene sedative"));
        host.ticks(220);
        assertTrue(p.isDeadOrDying(), "killed under Resistance V");
    }
}
