/*
 * Todd's recipes, by Stock names, and the planner that walks back from a wanted material to the
 * next thing to craft or the raw material to gather. A recipe marked table is made only at the
 * camp table; planks, sticks, torches, carpet and the table itself are made in hand.
 */
package com.example.toddfang.mind;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;

public final class Crafts {
    public record Recipe(Map<String, Integer> in, int makes, boolean table) {}

    /** Something to craft, or a raw material to gather, or neither (give the material up). */
    public record Step(@Nullable String craft, @Nullable String gather) {}

    private static final Map<String, Recipe> RECIPES = new LinkedHashMap<>();

    static {
        add("planks", 4, false, "log", 1);
        add("stick", 4, false, "planks", 2);
        add("table", 1, false, "planks", 4);
        add("torch", 4, false, "coal", 1, "stick", 1);
        add("carpet", 3, false, "wool", 2);
        add("fence", 3, true, "planks", 4, "stick", 2);
        add("stairs", 4, true, "planks", 6);
        add("chest", 1, true, "planks", 8);
        add("barrel", 1, true, "planks", 7);
        add("bed", 1, true, "wool", 3, "planks", 3);
        add("banner", 1, true, "wool", 6, "stick", 1);
        add("campfire", 1, true, "stick", 3, "coal", 1, "log", 3);
        add("lantern", 1, true, "iron", 1, "torch", 1);
    }

    private Crafts() {}

    /** Inputs as name, count pairs, kept in order so planning is repeatable. */
    private static void add(String name, int makes, boolean table, Object... in) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (int i = 0; i < in.length; i += 2) m.put((String) in[i], (Integer) in[i + 1]);
        RECIPES.put(name, new Recipe(Collections.unmodifiableMap(m), makes, table));
    }

    /** The recipe for a craftable name; raw materials have none. */
    public static Recipe recipe(String name) {
        Recipe r = RECIPES.get(name);
        if (r == null) throw new IllegalArgumentException("no recipe for " + name);
        return r;
    }

    /**
     * The first missing input is planned first, down to a raw material; a table recipe without a
     * built table gives up.
     */
    public static Step next(String wanted, ToIntFunction<String> have, boolean tableBuilt) {
        Recipe r = RECIPES.get(wanted);
        if (r == null) return new Step(null, wanted);
        if (r.table() && !tableBuilt) return new Step(null, null);
        for (Map.Entry<String, Integer> e : r.in().entrySet())
            if (have.applyAsInt(e.getKey()) < e.getValue()) return next(e.getKey(), have, tableBuilt);
        return new Step(wanted, null);
    }
}
