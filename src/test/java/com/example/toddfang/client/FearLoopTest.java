/*
 * The loop marker's client half: the player's death sends the Loop payload, ToddFear lets the
 * fear of a hunt fade faster than it settles on its own, and Todd's killing blow doesn't bring back
 * the flesh look the reset cleared.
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
        float before = field("fear");
        assertTrue(before > 0.5f, "a hunt in sight: " + before);

        assertTrue(host.run("/kill @s").contains("Dev died"));
        host.ticks(10);
        // on its own fear settles by 0.008 a tick; the loop fade adds 0.0125
        assertEquals(before - 10 * 0.0205f, field("fear"), 0.001f);

        // killed by Todd: his last blow doesn't bring the flesh look back after the reset
        host.run("/respawn");
        host.run("/todd test hunt");
        assertTrue(host.ticks(300).contains("Dev was slain by todd_fang"));
        host.run("/respawn");
        host.ticks(40);
        assertEquals(0f, field("fleshSel"));
        host.stop();
    }

    private static float field(String name) throws ReflectiveOperationException {
        Field f = ToddFear.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(null);
    }
}
