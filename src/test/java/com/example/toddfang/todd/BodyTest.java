/*
 * Todd's body through the stand-in start, one boot for the class and in order: he sees with his
 * head, and standing still his body turns after it, so held in front of the player with his back
 * to him he still comes to recognise him; hunting the player on a wall, he climbs its ladder
 * reached along its face from either side, and goes round to a ladder on the far face and climbs
 * it.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.example.toddfang.world.Arrival;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BodyTest {
    @TempDir static Path world;
    static Main.Host host;

    @BeforeAll static void boot() { host = Main.boot(world); }
    @AfterAll static void stop() { host.stop(); }

    @Test @Order(1)
    void heldWithHisBackTurnedHeStillRecognisesThePlayer() {
        host.run("/time set noon");
        host.run("/todd test wink"); // held 3 blocks in front, facing the way the player faces
        Todd todd = Arrival.loadedTodd(host.server);
        host.run("/tp @s " + todd.getX() + " 64 " + (todd.getZ() - 15));
        host.ticks(100);
        assertTrue(todd.senses.sight.identified(), "certainty " + todd.senses.sight.certainty());
    }

    @Test @Order(2)
    void reachedAlongTheFaceFromEitherSideHeClimbsTheLadder() {
        host.run("/fill -12 64 11 12 67 14 minecraft:stone");
        host.run("/fill 0 64 10 0 67 10 minecraft:ladder[facing=north]");
        host.run("/todd test god");
        Todd todd = Arrival.loadedTodd(host.server);
        for (int side : new int[]{8, -8}) {
            host.run("/tp @s 0.5 68 12.5");
            host.run("/todd test hunt");
            host.run("/tp @e[type=toddfang:todd_fang,limit=1] " + side + " 64 10.5");
            for (int i = 0; i < 600 && todd.getY() < 67.5; i++) host.ticks(1);
            assertTrue(todd.getY() >= 67.5, "up the ladder from x " + side + ", at " + todd.position());
        }
    }

    @Test @Order(3)
    void huntingThePlayerOnAWallHeClimbsItsLadder() {
        host.run("/fill 3 64 -3 3 67 3 minecraft:stone");
        host.run("/fill 4 64 0 4 67 0 minecraft:ladder");
        host.run("/tp @s 3 68 0");
        host.run("/look 13 68 0"); // he comes from behind, to the face without the ladder
        host.run("/todd test god");
        host.run("/todd test hunt");
        Todd todd = Arrival.loadedTodd(host.server);
        for (int i = 0; i < 600 && todd.getY() < 67.5; i++) host.ticks(1);
        assertTrue(todd.getY() >= 67.5, "up the ladder");
    }
}
