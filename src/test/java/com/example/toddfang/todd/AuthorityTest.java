/*
 * An Authority (authcore's data, here the player's tag) through the stand-in start: once Todd has
 * recognised him he flees him, a hunt on him turns into flight without a blow, and hitting Todd
 * sends him running.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthorityTest {
    @Test
    void toddStaysClearOfAnAuthority(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/tag @s add authcore.authority.greed");
        host.run("/todd here");
        String seen = host.ticks(100);
        assertTrue(seen.contains("-> FLEE (an Authority too close)"), seen);

        float health = host.player.getHealth();
        String hunt = host.run("/todd test hunt") + host.ticks(200);
        assertTrue(hunt.contains("HUNT -> FLEE (an Authority: not fighting that)"), hunt);
        assertEquals(health, host.player.getHealth(), "no blow on an Authority");

        host.run("/todd here");
        host.run("/tp @s @e[type=toddfang:todd_fang,limit=1]");
        host.run("/tp @s ~2 ~ ~"); // within reach of him
        assertTrue(host.run("/attack @e[type=toddfang:todd_fang,limit=1]").contains("-> FLEE (hit by an Authority)"));
    }
}
