/*
 * The world's own triggers through the stand-in start, one boot for the class and in order: Todd
 * arrives by himself, bleeding blocks small heals while a seen Regeneration is evidence,
 * lightning draws him, building in his view is noticed, and left behind in an unloaded
 * chunk he is stashed and later returns with the same memory; a night slept through is skipped,
 * unless his sleep attack is coming in for the sleeper; hunting, he hears a block broken, not
 * a swing at air; a player killed by another in his sight is a person killed.
 */
package com.example.toddfang.world;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.toddfang.todd.Todd;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldEventsTest {
    @TempDir static Path world;
    static Main.Host host;

    @BeforeAll static void boot() { host = Main.boot(world); }
    @AfterAll static void stop() { host.stop(); }

    @Test @Order(1)
    void heArrivesOutOfSightOnceTheWorldHasRun() {
        // a walled room: every spot out there is out of sight
        host.run("/fill -3 64 -3 3 66 3 minecraft:stone");
        host.run("/fill -2 64 -2 2 66 2 minecraft:air");
        assertNull(Arrival.loadedTodd(host.server));
        assertFalse(host.ticks(3000).contains("arriva"), "not before the player has played a while");
        Matcher m = Pattern.compile("arriva a (\\d+) blocchi da Dev").matcher(host.ticks(800));
        assertTrue(m.find(), "arrived");
        int d = Integer.parseInt(m.group(1));
        assertTrue(d >= 100 && d <= 140, "distance " + d);
        assertEquals(host.player.getUUID(), Arrival.loadedTodd(host.server).markId());
        assertTrue(Files.exists(world.resolve("todd_fang_chronicle.dat")));
        host.run("/fill -3 64 -3 3 66 3 minecraft:air");
    }

    @Test @Order(2)
    void bleedingBlocksSmallHealsAndASeenRegenerationIsEvidence() {
        host.run("/todd here");
        host.run("/effect give Dev minecraft:poison 5 1");
        host.ticks(110);
        host.run("/effect give Dev toddfang:bleed 10");
        float hurt = host.player.getHealth();
        host.ticks(190);
        assertTrue(host.player.getHealth() <= hurt, "no natural regeneration while bleeding");
        host.run("/effect clear Dev toddfang:bleed");
        host.run("/todd here");
        host.run("/effect give Dev minecraft:regeneration 5 1");
        assertTrue(host.ticks(40).contains("prova HEALED_UNNATURALLY"));
    }

    @Test @Order(3)
    void lightningDrawsHimAndBuildingInViewIsNoticed() {
        host.run("/todd test mode routine");
        host.ticks(40);
        assertTrue(host.run("/summon minecraft:lightning_bolt ~-20 ~ ~5").contains("Summoned"));
        assertTrue(host.ticks(20).contains("going to see what that was"));
        host.run("/todd here");
        Todd todd = Arrival.loadedTodd(host.server);
        host.run("/place ~1 ~ ~ minecraft:cobblestone");
        assertTrue(todd.senses.sawBuilding > 100, "he saw the block go down");
    }

    @Test @Order(4)
    void leftInAnUnloadedChunkHeIsStashedAndReturnsWithTheSameMemory() {
        Todd todd = Arrival.loadedTodd(host.server);
        String stock = todd.stock.describe();
        // far away, in a walled room (every spot out there is out of sight)
        host.run("/fill 997 64 -3 1003 66 3 minecraft:stone");
        host.run("/fill 998 64 -2 1002 66 2 minecraft:air");
        host.run("/tp @s 1000 64 0");
        host.ticks(1);
        assertTrue(todd.isRemoved());
        assertNull(Arrival.loadedTodd(host.server));
        assertEquals(todd.getUUID(), Chronicle.get().stash().getUUID("UUID"), "stashed on unload");
        assertTrue(host.ticks(200).contains("torna dal viaggio"));
        Todd back = Arrival.loadedTodd(host.server);
        assertEquals(todd.getUUID(), back.getUUID());
        assertEquals(stock, back.stock.describe());
        assertEquals(todd.knives.count(), back.knives.count());
        assertNull(Chronicle.get().stash());
    }

    @Test @Order(5)
    void theNightIsSkippedUnlessHeIsComingInForTheSleeper() {
        // in the walled room at 1000 64 0 (he can't get in)
        host.run("/setblock 1001 64 0 minecraft:red_bed");
        host.run("/time set midnight");
        host.run("/use 1001 64 0");
        host.ticks(110);
        assertTrue(host.level.isDay(), "slept: morning");
        host.run("/time set midnight");
        host.run("/todd test sleepattack");
        host.run("/use 1001 64 0");
        assertTrue(host.ticks(110).contains("la notte non salta"));
        assertTrue(host.level.isNight(), "he is coming in: still night");
    }

    @Test @Order(6)
    void aHuntingToddHearsABlockBrokenNotAir() {
        host.run("/todd test hunt");
        Todd todd = Arrival.loadedTodd(host.server);
        host.run("/tp @s " + todd.getUUID());
        int heard = todd.senses.heardTick;
        host.run("/break ~ ~3 ~");
        assertEquals(heard, todd.senses.heardTick, "nothing broken, nothing heard");
        host.run("/break ~ ~-1 ~");
        assertEquals(todd.tickCount, todd.senses.heardTick, "the block broken is heard");
    }

    @Test @Order(7)
    void aPlayerKilledInHisSightIsAPersonKilled() {
        Todd todd = Arrival.loadedTodd(host.server);
        ServerPlayer other = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Alex"));
        other.teleportTo(todd.getX() + 2, todd.getY(), todd.getZ());
        host.level.addNewPlayer(other);
        int from = host.output().length();
        other.hurt(host.level.damageSources().playerAttack(host.player), 1000f);
        assertTrue(host.output().substring(from).contains("prova KILLED_A_PERSON"));
    }
}
