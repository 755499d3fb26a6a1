/*
 * The renderers' client half: each frame the stand-in client calls the registered renderers for
 * Todd (human, then werewolf, through GeckoLib's bones and controllers) and a knife near the player.
 */
package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.client.ClientHost;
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
        host.run("/todd test wolf");
        host.ticks(100);
        assertTrue(ClientHost.drawn >= 1);
        assertFalse(host.output().contains("Rendering entity"), host.output());
        host.stop();
    }
}
