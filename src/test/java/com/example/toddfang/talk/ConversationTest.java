/*
 * Tests of Todd's dialogues through the start: a talk opened by right-clicking him or by /todd test
 * talk, answered with /talk <n>, and the act each outcome leads to (#end, #cold, #companion, #hunt),
 * plus silence: a pick off the menu nudges, the timeout after it ends the talk.
 */
package com.example.toddfang.talk;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Fact;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConversationTest {
    static Main.Host host;
    static Todd todd;

    @BeforeAll
    static void boot(@TempDir Path world) {
        host = Main.boot(world);
        host.run("/weather clear");
        host.run("/todd here");
        todd = Arrival.loadedTodd(host.server);
    }

    /** Answers the open menu with the option carrying this label. */
    static String answer(String menu, String label) {
        Matcher m = Pattern.compile("\\[(\\d+)] " + Pattern.quote(label)).matcher(menu);
        assertTrue(m.find(), menu);
        return host.run("/talk " + m.group(1));
    }

    /** Asserts this change of Todd's mode happened since the last check. */
    static void changed(String change) {
        StringBuilder out = new StringBuilder();
        for (String h : todd.director.history()) {
            if (h.equals(seen)) break;
            out.append(h).append('\n');
        }
        seen = todd.director.history().iterator().next();
        assertTrue(out.toString().contains(change), out.toString());
    }

    static String seen = "";

    @Test
    @Order(1)
    void answersReachTheirOutcomes() {
        // a stranger who right-clicks him is asked his name first, then where he is going
        host.run(String.format("/tp @s %.2f %.2f %.2f", todd.getX() + 2, todd.getY(), todd.getZ())); // within reach of him
        String menu = host.run("/use @e[type=toddfang:todd_fang,limit=1]");
        assertTrue(menu.contains("Who might you be?"), menu);
        menu = answer(menu, "Hi! And who are you?");
        assertTrue(menu.contains("Todd Fang"), menu);
        answer(menu, "I live close by.");
        host.ticks(200);
        Bond b = Bond.of(host.player);
        assertTrue(b.told(Fact.NAME));
        assertNotNull(b.home, "the home he was told");
        assertTrue(Claims.active(host.player, Claims.Claim.LIVES_NEARBY));
        changed("TALK -> LEAVE (says goodbye)");

        answer(host.run("/todd test talk where"), "None of your business.");
        host.ticks(200);
        changed("TALK -> LEAVE (cold ending (#cold))");

        answer(host.run("/todd test talk companion.ask"), "Sure, come along.");
        host.ticks(100);
        assertEquals(Mode.COMPANION, todd.mode());
    }

    @Test
    @Order(2)
    void silenceNudgesThenEnds() {
        host.run("/todd test talk probe.bag");
        String nudge = host.run("/talk 9");
        String[] nudges = Lines.pool("silence.nudge", Bond.of(host.player).intent.phase());
        assertTrue(Arrays.stream(nudges).anyMatch(l -> nudge.contains(l.replace("{player}", "Dev"))), nudge);
        assertTrue(nudge.contains("Nothing at all."), "the menu is asked again: " + nudge);
        assertEquals(Mode.TALK, todd.mode());
        // the repeated menu waits typing + 60 + 400 + 100 ticks, then the second silence closes
        String end = host.ticks(Conversation.CHOICE_TICKS + 300);
        String[] ends = Lines.pool("silence.end", Bond.of(host.player).intent.phase());
        assertTrue(Arrays.stream(ends).anyMatch(end::contains), end);
        changed("TALK -> LEAVE (says goodbye)");
        assertFalse(Conversation.talking(host.player));
    }

    @Test
    @Order(3)
    void sayingTheUntoldNameStartsTheHunt() {
        host.run("/todd test slip");
        String menu = host.run("/todd test talk intro");
        answer(menu, "Todd, right?");
        host.ticks(150);
        changed("TALK -> HUNT (the conversation ended badly)");
    }
}
