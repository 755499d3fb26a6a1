/*
 * G1 through the stand-in start: Todd sees with his head, and standing still his body turns after
 * it, so held in front of the player with his back to him he still comes to recognise him.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.example.toddfang.world.Arrival;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SensesTest {
    @Test
    void heldWithHisBackTurnedHeStillRecognisesThePlayer(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/time set noon");
        host.run("/todd test wink"); // held 3 blocks in front, facing the way the player faces
        Todd todd = Arrival.loadedTodd(host.server);
        host.run("/tp @s " + todd.getX() + " 64 " + (todd.getZ() - 15));
        host.ticks(100);
        assertTrue(todd.senses.sight.identified(), "certainty " + todd.senses.sight.certainty());
        host.stop();
    }
}
