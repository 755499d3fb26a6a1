/*
 * Respawn through the stand-in start: what Todd thinks of a player survives the player's death and
 * respawn in a new body (PlayerEvent.Clone carries the bond over); the new body is the one a name
 * names, so without the RBD tag its death forgives; while the player lies dead Todd does not
 * take him for a far one and travel.
 */
package com.example.toddfang.world;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RespawnTest {
    @Test
    void theBondOutlivesTheBody(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/tag @s add authcore.rbd"); // an RBD holder's death forgives nothing
        host.run("/todd theory SPY 60");
        ServerPlayer dead = host.player;
        host.run("/kill @s");
        assertTrue(host.run("/respawn").contains("Respawned"));
        assertNotSame(dead, host.player);
        assertTrue(host.run("/todd brain").contains("theory spy 60%"), "the new body's bond");
        // typed straight after the respawn, the name is the new body: without RBD his death forgives
        host.run("/tag Dev remove authcore.rbd");
        host.run("/kill @s");
        assertFalse(host.run("/todd brain").contains("theory spy 60%"), "forgiven");
        host.stop();
    }

    @Test
    void toddStaysPutWhileHisPlayerLiesDead(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        // walled in, Dev can't see the spots Todd could travel to
        host.run("/fill -3 64 -3 3 66 3 stone");
        host.run("/fill -2 64 -2 2 66 2 air");
        host.run("/todd here");
        host.ticks(110);
        host.run("/tp @e[type=toddfang:todd_fang,limit=1] 19 64 0");
        host.run("/kill @s");
        assertFalse(host.ticks(40).contains("viaggia"), "no travel for a dead player");
        host.stop();
    }
}
