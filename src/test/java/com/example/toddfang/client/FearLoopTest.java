/*
 * The loop marker's client half: the player's death sends the Loop payload, and ToddFear lets the
 * fear of a hunt fade faster than it settles on its own.
 */
package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FearLoopTest {
    @Test
    void deathFadesTheFear(@TempDir Path world) throws ReflectiveOperationException {
        Main.Host host = Main.boot(world);
        // a hunt from 20 blocks: 15 ticks build fear but can't bring him into reach (no cutscene roll)
        host.run("/todd test chase");
        host.ticks(15);
        float before = fear();
        assertTrue(before > 0.5f, "a hunt in sight: " + before);

        assertTrue(host.run("/kill @s").contains("Dev died"));
        host.ticks(10);
        // on its own fear settles by 0.008 a tick; the loop fade adds 0.0125
        assertEquals(before - 10 * 0.0205f, fear(), 0.001f);
        host.stop();
    }

    private static float fear() throws ReflectiveOperationException {
        Field f = ToddFear.class.getDeclaredField("fear");
        f.setAccessible(true);
        return f.getFloat(null);
    }
}
