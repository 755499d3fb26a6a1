/*
 * Test of /todd event through the start: the list by group holds every name tab completion offers,
 * a named event runs with its effect and returns 1 (arson: fires on the wooden hut by the player, not
 * on the lawn), relocate with no spot found says so and returns 0, an unknown one is reported and
 * returns 0.
 */
package com.example.toddfang.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.todd.Mode;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToddEventsTest {
    @Test
    void listRunAndUnknown(@TempDir Path world) throws CommandSyntaxException {
        Main.Host host = Main.boot(world);
        CommandDispatcher<CommandSourceStack> d = host.commands.getDispatcher();

        List<String> names = d.getCompletionSuggestions("todd event ", host.source()).join().getList();
        String list = host.run("/todd event");
        for (String g : List.of("encounter", "talk", "scheme", "signal", "hunt", "scene", "wolf", "body", "bark", "claim", "world"))
            assertTrue(list.contains(" " + g + ":"), list);
        Set<String> listed = new HashSet<>(List.of(list.split("[\\s:]+")));
        assertTrue(names.containsAll(List.of("arson", "talk.untold", "bark.greet", "lie.will_leave")), names.toString());
        for (String n : names) assertTrue(listed.contains(n), n);
        assertEquals(List.of("bark.silence.end", "bark.silence.nudge"),
                d.getCompletionSuggestions("todd event bark.sil", host.source()).join().getList());

        // on open flat ground there is no spot out of sight, and he stays where he is
        int from = host.output().length();
        assertEquals(0, d.execute("todd event relocate", host.source()));
        assertTrue(host.output().substring(from).contains("no spot out of sight"));

        host.run("/fill 3 64 -1 5 66 1 oak_planks"); // a wooden hut by the player on the lawn
        from = host.output().length();
        assertEquals(1, d.execute("todd event arson", host.source()));
        assertTrue(host.output().substring(from).contains("he sets fire around your home"));
        assertNotNull(Bond.of(host.player).home, "the home he burns");
        assertEquals(Mode.VISIT, Arrival.loadedTodd(host.server).mode());
        host.ticks(600);
        int fires = 0;
        for (BlockPos q : BlockPos.betweenClosed(new BlockPos(-8, 62, -8), new BlockPos(8, 68, 8)))
            if (host.level.getBlockState(q).is(Blocks.FIRE)) {
                fires++;
                boolean byWood = false;
                for (Direction dir : Direction.values()) byWood |= host.level.getBlockState(q.relative(dir)).is(Blocks.OAK_PLANKS);
                assertTrue(byWood, "a fire on the lawn at " + q);
            }
        assertTrue(fires > 0, "fires set on the hut");

        from = host.output().length();
        assertEquals(0, d.execute("todd event bogus", host.source()));
        assertTrue(host.output().substring(from).contains("unknown event: bogus"));
    }
}
