/*
 * Test of Todd's barks through the start (/todd event bark.<key>): Talk.bark speaks only the lines
 * of a Lines pool that Truth allows for this Todd, with their tags stripped.
 */
package com.example.toddfang.talk;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Arrival;

import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarkTest {
    @Test
    void campLinesNeedACamp(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/todd here");
        Todd todd = Arrival.loadedTodd(host.server);
        String bark = "/todd event bark.claim.not_at_tent";
        // two lines, one tagged [camp]: without a camp every bark is the untagged one
        todd.camp = null;
        String said = host.run(bark) + host.run(bark) + host.run(bark);
        assertEquals(3, said.split("<Todd> Not at my tent", -1).length - 1, said);
        assertFalse(said.contains("my camp"), said);
        // with a camp both take turns, the tag stripped
        todd.camp = todd.blockPosition();
        said = host.run(bark) + host.run(bark);
        assertTrue(said.contains("<Todd> You said you weren't at my camp."), said);
        assertTrue(said.contains("Your tracks were."), said);
    }
}
