// Tests of Crafts.next: no table recipe without a table, and plans that end in the wanted item.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * Checks Crafts.next, which for a wanted item and a stock lookup returns a Step naming either a
 * recipe to craft or an item to gather, against Crafts.recipe, which gives a recipe's inputs,
 * output count and table need. The second test replays each plan on a simulated stock until the
 * wanted item appears.
 */
class CraftsTest {
    private static final String[] WANTED = {"wool", "fence", "stairs", "log", "bed", "chest", "table",
            "lantern", "carpet", "campfire", "banner", "barrel"};

    @Test
    void noTableRecipeWithoutTable() {
        for (String w : WANTED)
            for (int have : new int[] {0, 1, 64}) {
                // With the table flag false and every item held at 0, 1 or 64, any craft step
                // offered must be a recipe that needs no table.
                Crafts.Step s = Crafts.next(w, n -> have, false);
                if (s.craft() != null) assertFalse(Crafts.recipe(s.craft()).table(), w);
            }
        assertFalse(Crafts.recipe("table").table());
    }

    @Test
    void plansReachTheWantedItem() {
        for (String w : WANTED) {
            Map<String, Integer> stock = new HashMap<>();
            // At most 100 steps per item; each gather adds 8, each craft spends its inputs, and
            // the stock must never go negative, so a plan only crafts what it can afford.
            for (int i = 0; i < 100 && stock.getOrDefault(w, 0) == 0; i++) {
                Crafts.Step s = Crafts.next(w, n -> stock.getOrDefault(n, 0), true);
                if (s.craft() != null) {
                    Crafts.Recipe r = Crafts.recipe(s.craft());
                    r.in().forEach((n, c) -> stock.merge(n, -c, Integer::sum));
                    stock.merge(s.craft(), r.makes(), Integer::sum);
                } else {
                    assertNotNull(s.gather(), w);
                    stock.merge(s.gather(), 8, Integer::sum);
                }
                assertTrue(stock.values().stream().allMatch(c -> c >= 0), w);
            }
            assertTrue(stock.getOrDefault(w, 0) > 0, w);
        }
    }
}
