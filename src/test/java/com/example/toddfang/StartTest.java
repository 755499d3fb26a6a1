/*
 * Runs the mod through the stand-in start (net.minecraft.server.Main) with the README's script:
 * loading, the operator commands, a Todd brought near, then a hunt that reaches the player.
 */
package com.example.toddfang;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    private static final Pattern STATE = Pattern.compile("mode (\\w+) .*\\| at (\\d+) blocks \\| health (\\d+)");

    @Test
    void theScriptRunsTheModThroughTheStart(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        assertTrue(host.output().contains("[Todd] Todd Fang 4 caricato"), "the mod's load line");

        assertTrue(host.run("/todd help").contains("/todd brain"));
        assertTrue(host.run("/todd config").contains("lethal"));
        assertTrue(host.run("/todd phase wary").contains("phase WARY"));
        assertTrue(host.run("/todd brain").contains("no Todd loaded"));
        Matcher here = Pattern.compile("Todd at (\\d+) blocks").matcher(host.run("/todd here"));
        assertTrue(here.find());

        assertTrue(host.run("/tick sprint 200").contains("Sprinted 200 ticks"));
        Matcher before = STATE.matcher(host.run("/todd brain"));
        assertTrue(before.find(), "mode, distance and health after 200 ticks");
        assertTrue(Integer.parseInt(before.group(3)) > 0);

        float health = host.player.getHealth();
        assertTrue(host.run("/todd test hunt").contains("Todd is hunting you"));
        host.run("/tick sprint 200");
        String after = host.run("/todd brain");
        assertTrue(after.contains("ROUTINE -> HUNT (/todd test hunt)"), after);
        // Only Todd can have hurt the player standing on flat ground: he came within reach.
        assertTrue(host.player.getHealth() < health, "the player's health after the hunt");

        host.stop();
        assertTrue(world.resolve("level.dat").toFile().isFile(), "the world is saved");
    }
}
