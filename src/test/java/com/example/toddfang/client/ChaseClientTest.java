/*
 * The chase's client half: the server's stamina payloads reach ToddChaseClient through the
 * stand-in client, which turns "chased" into the desperate run while the player sprints (seen in
 * third person: the running limbs).
 */
package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChaseClientTest {
    @Test
    void aChaseTurnsSprintingIntoTheRun(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/sprint 100 64 0");
        host.ticks(30);
        assertEquals(0f, ToddChaseClient.runBlend(), "no run without a chase");

        host.run("/todd here");
        assertTrue(host.run("/todd test chase").contains("40 seconds of chase"));
        host.run("/sprint 0 64 100");
        host.ticks(20);
        assertEquals(1f, ToddChaseClient.runBlend(), "chased, sprinting forward");
        // seen in third person, his arms run with bent elbows
        host.run("/perspective third");
        host.ticks(10);
        assertTrue(RunLimbs.limbs(false).rFore().xRot < -0.9f, "elbow bent");
        // the stamina spent shows in the exertion the bar shakes with
        float exertion = ToddChaseClient.exertion();
        host.ticks(40);
        assertTrue(ToddChaseClient.exertion() > exertion);
        host.stop();
    }
}
