/*
 * Todd's life through the stand-in start, one boot for the class and in order: his routine picks a
 * camp and builds it from his stock, its banner trimmed black, he wakes in its tent bed and
 * gets up to his day, stone he digs gives cobblestone to mend with and his food hunt brings meat
 * (hunger), a restart on the same world brings him back with his camp, its blocks and the game
 * rules, breaking a piece of it is a break-in, and his real death drops the axe and his
 * knives and goes into the chronicle.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.act.RoutineAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.ShelterLayout;
import com.example.toddfang.world.Stock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToddLifeTest {
    @TempDir static Path world;
    static Main.Host host;
    static Todd todd;

    @BeforeAll static void boot() { host = Main.boot(world); }
    @AfterAll static void stop() { host.stop(); }

    @Test @Order(1)
    void theRoutineBuildsACampFromHisStock() {
        host.run("/todd here");
        todd = Arrival.loadedTodd(host.server);
        assertTrue(host.ticks(100).contains("sceglie il posto del campo"));
        assertEquals(16, todd.stock.have("wool"), "the starting stock: red and black wool");
        BlockPos table = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
        for (int i = 0; i < 40 && !Camp.isBuiltPiece(host.level, todd.camp, todd.campQuarter, table); i++) {
            // Within 4 blocks of the player his routine halts until the player moves off (a talk
            // may end with him resuming right there), so the player steps away as a player would.
            stepAway();
            host.ticks(1000);
        }
        assertTrue(Camp.isBuiltPiece(host.level, todd.camp, todd.campQuarter, table), "the crafting table stands");
    }

    @Test @Order(2)
    void wakingInHisTentBedHeStandsUpAndGoesAboutHisDay() {
        // The whole camp at once (he stands off the pieces), then to bed at night as his routine does.
        todd.teleportTo(todd.camp.getX() + 8, 64, todd.camp.getZ());
        for (ShelterLayout.Piece piece : ShelterLayout.pieces()) Camp.place(host.level, todd, todd.camp, todd.campQuarter, piece);
        BlockPos banner = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.BANNER);
        assertEquals(2, ((BannerBlockEntity) host.level.getBlockEntity(banner)).getPatterns().layers().size(), "his banner's black trim");
        host.run("/time set 14000");
        todd.director.go(Mode.ROUTINE, new RoutineAct(todd, RoutineAct.Task.SLEEP), "bedtime");
        BlockPos bed = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.BED_HEAD);
        todd.startSleeping(bed);
        host.ticks(100);
        assertTrue(todd.isSleeping());
        host.run("/time set 23500");
        host.ticks(100);
        assertFalse(todd.isSleeping(), "up in the morning");
        assertNotEquals(bed, todd.blockPosition(), "standing beside the bed");
        // Out of the tent and about his day (a task may have him stand still, at the fire or a tree).
        double away = 0;
        for (int i = 0; i < 6; i++) { host.ticks(100); away = Math.max(away, todd.position().distanceTo(bed.getCenter())); }
        assertTrue(away > 3, "not stuck in the tent beside his bed");
    }

    @Test @Order(3)
    void stoneHeDigsGivesCobblestoneToMendAndHisHuntBringsMeat() {
        // his pickaxe worn out on stone (as his mine digs it), with a log to mend it
        for (int i = 0; i < Stock.TOOL_LIFE; i++)
            todd.stock.dug(host.level, BlockPos.ZERO, Blocks.STONE.defaultBlockState(), todd, new ItemStack(Items.IRON_PICKAXE));
        todd.stock.give("log", 1);
        assertTrue(todd.stock.canMend(), "cobblestone to mend with");
        todd.needs.set(0.7);
        host.run(String.format("/summon minecraft:pig %.1f 64 %.1f", todd.getX() + 3, todd.getZ()));
        for (int i = 0; i < 150 && todd.needs.hungry(); i++) { stepAway(); host.ticks(100); }
        assertFalse(todd.needs.hungry(), "he ate what he hunted");
    }

    @Test @Order(4)
    void aRestartBringsBackHimHisCampAndTheGameRules() {
        Map<BlockPos, BlockState> camp = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(todd.camp.offset(-6, -1, -6), todd.camp.offset(6, 4, 6)))
            camp.put(p.immutable(), host.level.getBlockState(p));
        String stock = todd.stock.describe();
        host.run("/gamerule toddEnabled false");
        host.stop();
        host = Main.boot(world);
        camp.forEach((p, state) -> assertEquals(state, host.level.getBlockState(p), p.toShortString()));
        assertTrue(host.run("/gamerule toddEnabled").contains("set to: false"));
        host.ticks(1); // his chunk loads with the player
        Todd back = Arrival.loadedTodd(host.server);
        assertEquals(todd.getUUID(), back.getUUID());
        assertEquals(todd.camp, back.camp);
        assertEquals(todd.markId(), back.markId());
        assertEquals(stock, back.stock.describe());
        todd = back;
    }

    @Test @Order(5)
    void breakingHisShelterIsABreakIn() {
        BlockPos piece = null;
        for (BlockPos p : BlockPos.betweenClosed(todd.camp.offset(-6, -1, -6), todd.camp.offset(6, 4, 6)))
            if (!host.level.getBlockState(p).isAir() && Camp.isShelterPiece(host.level, todd.camp, todd.campQuarter, p)) { piece = p.immutable(); break; }
        assertNotNull(piece);
        host.run("/tp @s " + (piece.getX() + 3) + " 64 " + (piece.getZ() + 3));
        assertTrue(host.run("/break " + piece.getX() + " " + piece.getY() + " " + piece.getZ()).contains("prova BROKE_INTO_SHELTER"));
    }

    @Test @Order(6)
    void hisRealDeathDropsTheAxeAndKnivesAndIsChronicled() {
        int knives = todd.knives.count(), gen = Chronicle.get().gen();
        assertTrue(host.run("/kill @e[type=toddfang:todd_fang]").contains("morto davvero"));
        host.ticks(25);
        int axes = 0, dropped = 0;
        for (var e : host.level.getAllEntities())
            if (e instanceof ItemEntity i) {
                if (i.getItem().is(ToddItems.TODD_AXE.get())) axes += i.getItem().getCount();
                if (i.getItem().is(ToddItems.TODD_KNIFE.get())) dropped += i.getItem().getCount();
            }
        assertEquals(1, axes);
        assertEquals(knives, dropped);
        assertNull(Arrival.loadedTodd(host.server));
        assertEquals(host.level.getDayTime() / 24000L, Chronicle.get().diedDay());
        assertTrue(Chronicle.get().gen() > gen, "a new generation");
    }

    /** The player steps away from a Todd whose routine halts beside him (after a talk, say). */
    private static void stepAway() {
        if (todd.mode() == Mode.ROUTINE && todd.distanceTo(host.player) < 4) host.run("/tp @s " + (host.player.getX() < -15 ? 0 : -30) + " 64 0");
    }
}
