/*
 * The /todd commands typed through the stand-in start, one boot for the class: the relationship
 * state commands, placing Todd, and the test stagings, each checked by what the player then sees.
 * Tests run in order on the one world; each starts with /todd reset, and the lethal one runs last.
 */
package com.example.toddfang.cmd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Arrival;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.level.block.DoorBlock;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the /todd commands on one booted world that every test shares, feeding command lines
 * through run and checking the joined text replies with assertHas, plus direct looks at Todd, the
 * player and blocks. The order annotations are needed: the tests share one world, and the backstab
 * test kills the player, so it runs last. Each test opens with /todd reset so bond values from the
 * one before don't leak in. todd() looks Todd up again on every call, so a reset or new summon is
 * seen rather than a held reference.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToddCommandsTest {
    @TempDir static Path world;
    /**
     * Set only in boot, so every test depends on boot having run first and on stop running after
     * the last.
     */
    static Main.Host host;

    @BeforeAll static void boot() { host = Main.boot(world); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Outputs are appended in command order, so one assertion can look at the reply to a staging
     * command and the /todd brain report that follows it.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String l : lines) out.append(host.run(l));
        return out.toString();
    }

    /**
     * Fetched fresh on each call, so after /todd reset or a new summon it returns whichever Todd
     * is loaded now.
     */
    private static Todd todd() { return Arrival.loadedTodd(host.server); }

    /**
     * Each part is checked on its own, and the failure message prints the whole output so a miss
     * shows what actually came back.
     */
    private static void assertHas(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "'" + p + "' in:\n" + out);
    }

    @Test @Order(1)
    void stateCommandsRewriteTheBondAndResetWipesIt() {
        run("/todd reset");
        // Setting intent 90 shows as LETHAL in the brain report, which also lists the talk count
        // and how long he has known the player.
        assertHas(run("/todd intent 90", "/todd brain"), "intent 90 (LETHAL)", "talks 2, has known you for 25 min");
        assertHas(run("/todd evidence CAUGHT_LYING", "/todd brain"), "reasons to kill you: 1 (last CAUGHT_LYING)");
        // An unknown evidence name comes back as text in the reply, so it is checked like any
        // other output.
        assertHas(run("/todd evidence NOPE"), "unknown evidence");
        assertHas(run("/todd theory MONSTER 90"), "monster 90%", "| dominant MONSTER");
        assertHas(run("/todd theory NOPE 5"), "unknown hypothesis");
        // Forcing the phase writes the intent value with it: lethal sets intent 75, friend sets
        // intent 5 with a harmless theory.
        assertHas(run("/todd phase lethal"), "phase LETHAL (intent 75");
        assertHas(run("/todd phase friend"), "phase FRIEND (intent 5; theory harmless 80%");
        // slip: every fact known from "another loop", none told in this one
        assertHas(run("/todd test slip", "/todd brain"), "from \"another loop\"", "you know 11", "told this loop 0");
        // A Todd is loaded first so reset has one to forget; afterwards brain reports no Todd
        // loaded.
        run("/todd here");
        assertHas(run("/todd reset"), "Todd forgotten");
        assertHas(run("/todd brain"), "theory blank", "intent 0 (FRIEND)", "you know 0", "no Todd loaded");
    }

    @Test @Order(2)
    void summonNeedsASpotOutOfSightHereBringsHimCloseAndEncounterSendsHim() {
        run("/todd reset");
        // the flat world hides nothing: every far spot is in plain view
        assertHas(run("/todd summon"), "no spot out of sight at 96+ blocks");
        // A hollow stone shell around the player (outer -2..2, air -1..1, up to 67) blocks the
        // view, so far spots out of sight now exist.
        run("/fill -2 64 -2 2 67 2 stone", "/fill -1 64 -1 1 66 1 air");
        Matcher far = Pattern.compile("Todd at (\\d+) blocks").matcher(run("/todd summon"));
        // The distance is parsed from "Todd at N blocks"; anything from 90 up passes.
        assertTrue(far.find() && Integer.parseInt(far.group(1)) >= 90, "summoned far");
        // The shell is removed again so /todd here and the encounter run in the open.
        run("/fill -2 64 -2 2 67 2 air");
        assertHas(run("/todd here"), "Todd at 8 blocks");
        assertHas(run("/todd encounter"), "the next encounter is now");
        // 200 ticks give the encounter time to fire, so brain logs the ROUTINE to APPROACH change.
        run("/tick sprint 200");
        assertHas(run("/todd brain"), "ROUTINE -> APPROACH (encounter");
    }

    @Test @Order(3)
    void sleepDrugsThePlayerAndMilkBringsTheExcuse() {
        run("/todd reset");
        assertHas(run("/todd test sleep"), "you're already drugged: 9 seconds");
        assertTrue(host.player.hasEffect(ToddItems.DROWSY), "drowsy");
        // After the drowsy check, 20 ticks pass before /eat and 100 after, so the effect is gone
        // before brain is read for the cure recorded as AVOIDED_MY_AMBUSH.
        run("/tick sprint 20", "/eat", "/tick sprint 100");
        assertFalse(host.player.hasEffect(ToddItems.DROWSY), "the milk cured it");
        assertHas(run("/todd brain"), "(you cured the sedative: the excuse)", "last AVOIDED_MY_AMBUSH");
    }

    @Test @Order(4)
    void winkOpinionBandagedAndClaimsPlayInFrontOfThePlayer() {
        run("/todd reset");
        assertHas(run("/todd test wink"), "he closes one eye twice");
        // 12 ticks let the wink reach the client, where the copy is found by the server entity's
        // id.
        run("/tick sprint 12");
        assertTrue(((Todd) Minecraft.getInstance().level.getEntity(todd().getId())).winking(), "first wink, on the client's copy");
        // The wink staging leaves Todd in SCENE mode.
        assertEquals("SCENE", todd().mode().name());
        assertHas(run("/todd test opinion spy", "/tick sprint 40"), "<Todd> ");
        assertHas(run("/todd test opinion nope"), "unknown hypothesis");
        assertHas(run("/todd test bandaged"), "bandaged: true");
        assertTrue(todd().isBandaged());
        assertHas(run("/todd test claim HEADING_HOME", "/todd brain"), "he noted HEADING_HOME", "claims to verify: HEADING_HOME");
        assertHas(run("/todd test lie NOT_AT_TENT", "/todd brain"), "he caught you: NOT_AT_TENT", "last CAUGHT_LYING");
        assertHas(run("/todd test claim nope"), "unknown claim");
    }

    @Test @Order(5)
    void modesWolfAndTheZeroHpSaveFollowTheTheory() {
        run("/todd reset");
        // Each staged mode puts Todd at its own distance: WATCH at 40 blocks, SHADOW and FLEE at
        // 24.
        assertHas(run("/todd test mode watch"), "Todd in WATCH at 40 blocks");
        assertHas(run("/todd test mode shadow"), "Todd in SHADOW at 24 blocks");
        assertHas(run("/todd test mode flee", "/tick sprint 5", "/todd brain"), "Todd in FLEE at 24 blocks", "mode FLEE");
        // An unknown mode name falls back to ROUTINE rather than failing.
        assertHas(run("/todd test mode bogus"), "Todd in ROUTINE");
        assertHas(run("/todd test wolfnow"), "the wolf, standing for 30 s");
        assertTrue(todd().isWerewolf());
        run("/todd reset", "/todd test god");
        assertHas(run("/todd test survive", "/tick sprint 20"), "Dominant theory HARMLESS", "(the save: fake death)");
        run("/todd theory MONSTER 90");
        assertHas(run("/todd test survive", "/tick sprint 100"), "Dominant theory MONSTER", "(the save: the wolf)", "(the wolf hunts)");
        assertTrue(todd().isWerewolf());
        run("/gamemode creative");
        // In creative the save doesn't happen and he just dies.
        assertHas(run("/todd test survive"), "in creative he just dies");
        // Survival and a reset are restored so the later tests start from a normal state.
        run("/gamemode survival", "/todd reset");
    }

    @Test @Order(6)
    void learnedHabitsFeedHabitsAndTheKnowsLine() {
        run("/todd reset", "/todd phase friend");
        assertHas(run("/todd test knows"), "he doesn't know anything specific yet");
        // 13000 ticks is more than the 64 tracks of 10 s the ring holds (64 × 200 = 12800 ticks),
        // so the ring is full when learn reads it.
        run("/tick sprint 13000");
        // the ring holds 64 tracks of 10 s; those Todd saw himself were counted already
        assertTrue(run("/todd test learn").matches("(?s).*read \\d+ tracks.*"), "learn");
        assertHas(run("/todd test habits"), "(he trusts it)", "MORNING: x ");
        String knows = run("/todd test knows");
        assertHas(knows, "<Todd> ");
        assertFalse(knows.contains("doesn't know"), knows);
    }

    @Test @Order(7)
    void knockAndTalkOpensTheDoorDialogue() {
        // A two-block oak door at x=3 facing west, which the test opens later with /use.
        run("/todd reset", "/setblock 3 64 0 oak_door[half=lower,facing=west]",
                "/setblock 3 65 0 oak_door[half=upper,facing=west]");
        // a night in a bed makes it home: the visit goes to the bed
        run("/setblock -3 64 0 red_bed[part=head]", "/time set midnight", "/use -3 64 0", "/tick sprint 120", "/tp @s 0 64 0");
        assertHas(run("/todd test visit"), "Todd found your home (-3, 64, 0)", "he comes from 40 blocks and knocks");
        assertHas(run("/todd test knock"), "close the door");
        // 300 ticks let him arrive and knock before the player opens the door at 3 64 0.
        run("/tick sprint 300", "/use 3 64 0");
        assertHas(run("/tick sprint 20", "/todd brain"), "VISIT -> TALK (you opened: the first visit)");
    }

    @Test @Order(8)
    void interceptAndWatchAheadRunToTheSpotOnTheRoad() {
        // Both commands are run through the same road scenario and must end with Todd on the
        // reported spot.
        for (String cmd : new String[]{"/todd test intercept", "/todd event watch.ahead"}) {
            // The player looks and walks east along z = -100 toward x = 200, so the spot lies
            // ahead on that road.
            run("/todd reset", "/time set day", "/tp @s 0 64 -100", "/todd here", "/look 200 64 -100", "/walk 200 64 -100",
                    "/tick sprint 40");
            // The first "x, 64, z" in the reply is taken as the spot he heads for.
            Matcher at = Pattern.compile("(-?\\d+), 64, (-?\\d+)").matcher(run(cmd));
            assertTrue(at.find(), cmd);
            BlockPos spot = new BlockPos(Integer.parseInt(at.group(1)), 64, Integer.parseInt(at.group(2)));
            // the player leaves the road, well out of his way
            run("/walk stop", "/tp @s 8 64 -40", "/tick sprint 400");
            assertTrue(todd().blockPosition().closerThan(spot, 3), cmd + ": at " + todd().blockPosition());
        }
    }

    @Test @Order(9)
    void theHomeAmbushWaitsInsideBehindTheClosedDoor() {
        // The door sits in the east wall: the stone fill is 97..103 and the hollow inside is
        // 98..102.
        BlockPos door = new BlockPos(103, 64, 100);
        // The player starts inside facing east, stages the ambush, opens the door and walks out to
        // x = 128.5; 800 ticks give Todd time to get in.
        run("/todd reset", "/tp @s 100.5 64 100.5", "/fill 97 64 97 103 68 103 stone", "/fill 98 64 98 102 67 102 air",
                "/setblock 103 64 100 oak_door[half=lower,facing=west]", "/setblock 103 65 100 oak_door[half=upper,facing=west]",
                "/look 110 64 100", "/todd test homeambush", "/use 103 64 100", "/walk 128.5 64 100.5", "/tick sprint 800");
        assertEquals("VISIT", todd().mode().name());
        // Inside means west of the wall at x = 103.
        assertTrue(todd().getX() < 103, "inside the house: " + todd().position());
        assertFalse(host.level.getBlockState(door).getValue(DoorBlock.OPEN), "the door closed behind him");
    }

    @Test @Order(10)
    void aHuntStartsOnWhereThePlayerIsNow() {
        // out of his sight for 5 s, then hunted: no search for an old sighting on the first step
        run("/todd reset", "/tp @s 0 64 -100", "/todd here", "/tp @s 80 64 -100", "/tick sprint 100");
        assertHas(run("/todd test hunt", "/tick sprint 20"), "Todd is hunting you");
        // The hunt must not begin by dropping into SEARCH for the old sighting.
        assertFalse(run("/todd brain").contains("HUNT -> SEARCH"));
    }

    @Test @Order(11)
    void afterTheVictoryHeKillsThePlayerWhoTurnsHisBack() {
        // The player faces +z toward 0 64 50.
        run("/todd reset", "/tp @s 0 64 0", "/look 0 64 50");
        assertHas(run("/todd test victory"), "turn your back on him");
        // After 20 ticks the player faces the same way again, keeping his back to Todd, and 100
        // ticks give him time to strike.
        run("/tick sprint 20", "/look 0 64 50", "/tick sprint 100");
        assertTrue(host.player.isDeadOrDying(), "backstabbed");
        String brain = run("/todd brain");
        assertHas(brain, "AMBUSH -> LEAVE (you died)");
        // Once the player is dead, brain must show one AMBUSH to LEAVE change and no repeated
        // LEAVE to LEAVE.
        assertFalse(brain.contains("LEAVE -> LEAVE"), brain);
    }
}
