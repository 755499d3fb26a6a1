/*
 * Frequency model of where a player spends their time: per 16-block cell, weighted samples by
 * part of the day and underground, plus counts of the moves from one sampled cell to the next.
 * From it come the usual place at each part of the day, the mine, the road ahead and when the
 * player goes out. Saved as an int[] with weights in thousandths.
 */
package com.example.toddfang.mind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

public final class Habits {
    /** Cell side in blocks. */
    static final int CELL = 16;
    /** Weighted samples needed before the model is trusted. */
    static final double CONFIDENT = 30;
    /** Least weight behind a guess. */
    static final double MIN_WEIGHT = 3;
    /** Fixed-point scale of the saved weights. */
    static final int SCALE = 1000;

    public enum Part {
        MORNING, AFTERNOON, EVENING, NIGHT;

        /** Day time 23000-6000 morning, to 11000 afternoon, to 14000 evening, then night. */
        public static Part of(long dayTime) {
            long t = Math.floorMod(dayTime, 24000L);
            return t >= 23000 || t < 6000 ? MORNING : t < 11000 ? AFTERNOON : t < 14000 ? EVENING : NIGHT;
        }
    }

    public record Guess(boolean known, int key, double confidence) {
        static final Guess NONE = new Guess(false, -1, 0);
    }

    /** Per cell: weight at each part of the day, then the underground weight. */
    private final Map<Integer, double[]> cells = new HashMap<>();
    /** Per cell: the weight of each move to another cell. */
    private final Map<Integer, Map<Integer, Double>> moves = new HashMap<>();

    /** The cell of a block position, as 15 signed bits of x and of z; never -1. */
    public static int keyAt(double x, double z) {
        int cx = Math.floorDiv((int) Math.floor(x), CELL), cz = Math.floorDiv((int) Math.floor(z), CELL);
        return (cx & 0x7FFF) << 15 | cz & 0x7FFF;
    }

    /** Block x and z of a cell's centre. */
    public static double[] center(int key) {
        int cx = key << 2 >> 17, cz = key << 17 >> 17;
        return new double[] {cx * CELL + CELL / 2.0, cz * CELL + CELL / 2.0};
    }

    public void observe(int key, Part part, boolean underground, double weight, int prevKey) {
        double[] c = cells.computeIfAbsent(key, k -> new double[5]);
        c[part.ordinal()] += weight;
        if (underground) c[4] += weight;
        if (prevKey != -1 && prevKey != key)
            moves.computeIfAbsent(prevKey, k -> new HashMap<>()).merge(key, weight, Double::sum);
    }

    public double samples() {
        double n = 0;
        for (double[] c : cells.values()) n += daily(c);
        return n;
    }

    /** A cell's weight over the four parts of the day (the underground slot is counted apart). */
    private static double daily(double[] c) {
        return c[0] + c[1] + c[2] + c[3];
    }

    private int roads() {
        int n = 0;
        for (Map<Integer, Double> m : moves.values()) n += m.size();
        return n;
    }

    /** Scales every weight, forgetting what falls below a thousandth. */
    public void fade(double factor) {
        cells.values().forEach(c -> { for (int i = 0; i < c.length; i++) c[i] *= factor; });
        cells.values().removeIf(c -> daily(c) < 1.0 / SCALE);
        moves.values().forEach(m -> { m.replaceAll((k, w) -> w * factor); m.values().removeIf(w -> w < 1.0 / SCALE); });
        moves.values().removeIf(Map::isEmpty);
    }

    public boolean confident() {
        return samples() >= CONFIDENT;
    }

    /** Where the player usually is at this part of the day. */
    public Guess usual(Part p) {
        return best(p.ordinal());
    }

    /** The cell where the player is most often underground. */
    public Guess mine() {
        return best(4);
    }

    private Guess best(int slot) {
        int key = -1;
        double top = 0, all = 0;
        for (Map.Entry<Integer, double[]> e : cells.entrySet()) {
            double w = e.getValue()[slot];
            all += w;
            if (w > top) { top = w; key = e.getKey(); }
        }
        return top >= MIN_WEIGHT ? new Guess(true, key, top / all) : Guess.NONE;
    }

    /**
     * Follows the likeliest move from the cell, steps times, never back into a cell already on
     * the way; the confidence is the product of each move's share. Unknown if the road ends early.
     */
    public Guess ahead(int key, int steps) {
        double conf = 1;
        Set<Integer> seen = new HashSet<>();
        seen.add(key);
        for (int i = 0; i < steps; i++) {
            Map<Integer, Double> out = moves.get(key);
            if (out == null) return Guess.NONE;
            int next = -1;
            double top = 0, all = 0;
            for (Map.Entry<Integer, Double> e : out.entrySet()) {
                all += e.getValue();
                if (e.getValue() > top && !seen.contains(e.getKey())) { top = e.getValue(); next = e.getKey(); }
            }
            if (next == -1 || all < MIN_WEIGHT / 2) return Guess.NONE;
            conf *= top / all;
            seen.add(next);
            key = next;
        }
        return new Guess(true, key, conf);
    }

    /**
     * The part of the day when the player is most often away from home (more than one cell from
     * it), if away for most of it; with no home, the part when they are most about.
     */
    @Nullable
    public Part outingPart(int homeKey) {
        double[] home = homeKey == -1 ? null : center(homeKey);
        Part best = null;
        double top = 0;
        for (Part p : Part.values()) {
            double away = 0, all = 0;
            for (Map.Entry<Integer, double[]> e : cells.entrySet()) {
                double w = e.getValue()[p.ordinal()];
                all += w;
                double[] c = center(e.getKey());
                if (home == null || Math.max(Math.abs(c[0] - home[0]), Math.abs(c[1] - home[1])) > CELL) away += w;
            }
            if (away > top && away >= MIN_WEIGHT && away * 2 > all) { top = away; best = p; }
        }
        return best;
    }

    public String describe() {
        return Math.round(samples()) + " samples in " + cells.size() + " places, " + roads() + " roads";
    }

    /** Cell count, then key and five weights per cell; move count, then from, to and weight. */
    public int[] save() {
        int roads = roads();
        int[] out = new int[2 + cells.size() * 6 + roads * 3];
        int i = 0;
        out[i++] = cells.size();
        for (Map.Entry<Integer, double[]> e : cells.entrySet()) {
            out[i++] = e.getKey();
            for (double w : e.getValue()) out[i++] = (int) Math.round(w * SCALE);
        }
        out[i++] = roads;
        for (Map.Entry<Integer, Map<Integer, Double>> e : moves.entrySet())
            for (Map.Entry<Integer, Double> m : e.getValue().entrySet()) {
                out[i++] = e.getKey();
                out[i++] = m.getKey();
                out[i++] = (int) Math.round(m.getValue() * SCALE);
            }
        return out;
    }

    /** What save wrote; an empty or cut-short array gives what could be read. */
    public static Habits load(int[] data) {
        Habits h = new Habits();
        int i = 0;
        int n = data.length > 0 ? data[i++] : 0;
        for (int c = 0; c < n && i + 6 <= data.length; c++) {
            double[] w = new double[5];
            int key = data[i++];
            for (int j = 0; j < 5; j++) w[j] = data[i++] / (double) SCALE;
            h.cells.put(key, w);
        }
        int r = i < data.length ? data[i++] : 0;
        for (int c = 0; c < r && i + 3 <= data.length; c++)
            h.moves.computeIfAbsent(data[i++], k -> new HashMap<>()).put(data[i++], data[i++] / (double) SCALE);
        return h;
    }
}
