/*
 * The items through the stand-in start: tainted food gives its effect when eaten, the spawn
 * egg used on a block brings Todd, and Katya's hair tie given to him opens its talk.
 */
package com.example.toddfang.item;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemsTest {
    @Test
    void taintedFoodTheEggAndTheTie(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/give Dev toddfang:tainted_bread");
        host.run("/eat");
        assertEquals(3, host.player.getEffect(MobEffects.POISON).getAmplifier(), "Poison IV");

        host.run("/give Dev toddfang:todd_fang_spawn_egg");
        assertTrue(host.run("/use 3 63 3").contains("Spawned"));
        assertTrue(host.run("/data get entity @e[type=toddfang:todd_fang,limit=1] Health").contains("50.0"));

        host.run("/give Dev toddfang:katya_hair_tie");
        String out = host.run("/use @e[type=toddfang:todd_fang,limit=1]");
        assertTrue(out.contains("conversazione con Dev da 'katya.tie'"), out);
        assertTrue(host.player.getMainHandItem().isEmpty(), "he keeps the tie");
        host.stop();
    }
}
