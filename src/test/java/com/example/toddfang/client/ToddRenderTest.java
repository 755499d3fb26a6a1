/*
 * The renderers' client half: each frame the stand-in client calls the registered renderers for
 * the client copies of Todd (human, then werewolf, through GeckoLib's bones and controllers) and a
 * knife near the player (stuck in the ground, it stops spinning); Todd's copy animates from the
 * server's entity events and movement.
 */
package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.example.toddfang.todd.KnifeEntity;
import com.example.toddfang.todd.Todd;

import net.minecraft.client.ClientHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToddRenderTest {
    @Test
    void toddAndAKnifeAreRendered(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/todd here");
        host.run("/summon toddfang:todd_knife ~ ~ ~2");
        host.ticks(20);
        assertEquals(2, ClientHost.drawn, "Todd and the knife");
        Todd copy = Minecraft.getInstance().level.getEntitiesOfClass(Todd.class, host.player.getBoundingBox().inflate(16)).get(0);
        assertTrue(copy.level().isClientSide);
        KnifeEntity knife = Minecraft.getInstance().level.getEntitiesOfClass(KnifeEntity.class, host.player.getBoundingBox().inflate(16)).get(0);
        assertTrue(knife.stuck(), "the knife's copy is in the ground: it stops spinning");
        // the wink reaches the copy as entity event 0x45; the hunt's run shows in its client-side blend
        host.run("/todd test wink");
        host.ticks(12);
        assertTrue(copy.winking(), "the copy winks");
        host.run("/todd test chase");
        host.ticks(20);
        assertTrue(copy.runBlend > 0, "the copy runs");
        host.run("/todd test wolf");
        host.ticks(100);
        assertTrue(ClientHost.drawn >= 1);
        assertFalse(host.output().contains("Rendering entity"), host.output());
        host.stop();
    }
}
