/*
 * Describes the camp as a fixed list of block pieces in coordinates relative to the tent corner,
 * each tagged with a kind and a placement stage, plus helpers to schedule, turn and check them.
 * pieces builds the list; day decides on which day a piece appears; footprint gives every column
 * of the camp rectangle; rotate and quarterToward turn the layout to face a direction around the
 * tent centre; problems validates the list against its own bounds and clearance rules.
 */
package com.example.toddfang.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * La pianta del campo: tenda, arredo e dintorni, in coordinate relative.
 */
public final class ShelterLayout {
    private ShelterLayout() {}

    public enum Kind {
        TENT_RED, TENT_BLACK,
        POLE, TRIM_E, TRIM_W, RIDGE,
        BED_FOOT, BED_HEAD, CHEST, TABLE, LANTERN, CARPET,
        CAMPFIRE, BENCH, BANNER, WOODPILE, STUMP, BARREL, COARSE, PATH;

        /** null = nessun materiale proprio. */
        public @Nullable String material() {
            // Kinds can share a word, e.g. RIDGE, BENCH, WOODPILE and STUMP all give log;
            // BED_HEAD, COARSE and PATH fall to null.
            return switch (this) {
                case TENT_RED, TENT_BLACK -> "wool";
                case POLE -> "fence";
                case TRIM_E, TRIM_W -> "stairs";
                case RIDGE, BENCH, WOODPILE, STUMP -> "log";
                case BED_FOOT -> "bed";
                case CHEST -> "chest";
                case TABLE -> "table";
                case LANTERN -> "lantern";
                case CARPET -> "carpet";
                case CAMPFIRE -> "campfire";
                case BANNER -> "banner";
                case BARREL -> "barrel";
                default -> null;
            };
        }

        /** Pezzi del terreno, a y = -1. */
        public boolean ground() {
            return this == COARSE || this == PATH;
        }
    }

    /**
     * stage orders placement (0 ground, 1 tent and interior, 2 surroundings); ground pieces sit at
     * y -1, everything else from y 0 up.
     */
    public record Piece(int x, int y, int z, Kind kind, int stage) {}

    /**
     * YARD and WIDE are the lowest and highest z of the camp; footprint and problems use them as
     * bounds, with x from 0 to 6.
     */
    public static final int BACK = 5, YARD = -5, WIDE = 6, CLEAR = 5;

    /**
     * Tutti i pezzi del campo, con la fase in cui vanno posati (0 terreno, 1 tenda, 2 dintorni).
     */
    public static List<Piece> pieces() {
        List<Piece> out = new ArrayList<>();

        // Il terreno sotto la tenda
        for (int z = -1; z <= 5; z++)
            for (int x = 0; x <= 4; x++)
                out.add(new Piece(x, -1, z, Kind.COARSE, 0));

        // Il sentiero davanti all'entrata
        for (int[] c : new int[][]{
                {1,-2},{2,-2},{3,-2}, {1,-3},{3,-3}, {1,-4},{2,-4},{3,-4}})
            out.add(new Piece(c[0], -1, c[1], Kind.PATH, 0));
        // The path list above leaves out its centre 2,-3; this fills it with coarse ground instead
        // of path.
        out.add(new Piece(2, -1, -3, Kind.COARSE, 0));

        // Poles at the four tent corners, then a three-high entrance pole at x 2.
        for (int[] c : new int[][]{{0,-1},{4,-1},{0,5},{4,5}})
            out.add(new Piece(c[0], 0, c[1], Kind.POLE, 1));
        for (int y = 0; y <= 2; y++)
            out.add(new Piece(2, y, -1, Kind.POLE, 1));

        // I teli, a strisce rosse e nere, e la parete di fondo
        int[][] frame = {{0,1},{4,1},{1,2},{3,2},{2,3}};
        // Five cross-section cells of the roof slope, each repeated along z 0 to 5, red on even z
        // and black on odd z.
        for (int[] f : frame)
            for (int z = 0; z <= 5; z++)
                out.add(new Piece(f[0], f[1], z, z % 2 == 0 ? Kind.TENT_RED : Kind.TENT_BLACK, 1));
        // The back wall at z 5 fills the triangle under the roof.
        for (int[] b : new int[][]{{1,0},{2,0},{3,0}, {1,1},{2,1},{3,1}, {2,2}})
            out.add(new Piece(b[0], b[1], 5, Kind.TENT_BLACK, 1));

        out.add(new Piece(0, 1, -1, Kind.TRIM_E, 1));
        out.add(new Piece(1, 2, -1, Kind.TRIM_E, 1));
        out.add(new Piece(3, 2, -1, Kind.TRIM_W, 1));
        out.add(new Piece(4, 1, -1, Kind.TRIM_W, 1));
        out.add(new Piece(2, 3, -1, Kind.RIDGE, 1));
        out.add(new Piece(2, 3, WIDE, Kind.RIDGE, 1));
        // L'arredo interno
        out.add(new Piece(1, 0, 3, Kind.BED_FOOT, 1));
        out.add(new Piece(1, 0, 4, Kind.BED_HEAD, 1));
        out.add(new Piece(3, 0, 4, Kind.CHEST, 1));
        out.add(new Piece(3, 0, 3, Kind.TABLE, 1));
        out.add(new Piece(2, 2, 3, Kind.LANTERN, 1));
        // Carpet is the only kind problems treats as non-solid, so it may lie on the clearance
        // cells.
        for (int[] c : new int[][]{{1,1},{1,2},{2,1},{2,2},{2,3},{2,4},{3,1},{3,2}})
            out.add(new Piece(c[0], 0, c[1], Kind.CARPET, 1));

        // --- Intorno: posato per ultimo --
        out.add(new Piece(2, 0, -3, Kind.CAMPFIRE, 2));
        out.add(new Piece(0, 0, -3, Kind.BENCH, 2));
        out.add(new Piece(4, 0, -3, Kind.BENCH, 2));
        out.add(new Piece(4, 0, -5, Kind.BARREL, 2));

        // Il palo con lo stendardo
        for (int y = 0; y <= 2; y++) out.add(new Piece(0, y, -5, Kind.POLE, 2));
        out.add(new Piece(0, 3, -5, Kind.BANNER, 2));

        for (int z = 2; z <= 4; z++) {
            out.add(new Piece(5, 0, z, Kind.WOODPILE, 2));
            out.add(new Piece(6, 0, z, Kind.WOODPILE, 2));
        }
        for (int z = 2; z <= 4; z++)
            out.add(new Piece(5, 1, z, Kind.WOODPILE, 2));
        out.add(new Piece(6, 0, 0, Kind.STUMP, 2));

        return out;
    }

    /**
     * Giorno in cui compare il pezzo: il palo dello stendardo e lo stendardo il secondo,
     * legna, ceppo e barile il primo, tutto il resto subito.
     */
    public static int day(Piece p) {
        return switch (p.kind()) {
            case POLE -> p.z() == YARD ? 2 : 0;
            case BANNER -> 2;
            case WOODPILE, STUMP, BARREL -> 1;
            default -> 0;
        };
    }

    /**
     * Tutte le colonne occupate dal campo: il rettangolo intero, non solo i pezzi.
     */
    public static java.util.List<int[]> footprint() {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        // Twelve z rows by seven x columns, 84 in all, including empty cells between pieces.
        for (int z = YARD; z <= WIDE; z++)
            for (int x = 0; x <= 6; x++)
                out.add(new int[]{x, z});
        return out;
    }

    /** La cella in cui dorme. */
    public static final int[] SLEEP = {2, 0, 2};

    /**
     * Ruota un punto di quarti di giro attorno al centro (2, 2) della tenda; il risultato è relativo al centro.
     */
    public static int[] rotate(int x, int z, int quarter) {
        // Example: corner 4,4 is 2,2 from the centre; one quarter gives -2,2, two give -2,-2.
        // floorMod makes -1 the same as 3.
        int dx = x - 2, dz = z - 2;
        return switch (Math.floorMod(quarter, 4)) {
            case 1 -> new int[]{-dz, dx};
            case 2 -> new int[]{-dx, -dz};
            case 3 -> new int[]{dz, -dx};
            default -> new int[]{dx, dz};
        };
    }

    /** Il quarto di giro che volta la tenda verso la direzione (dx, dz), secondo l'asse dominante. */
    public static int quarterToward(int dx, int dz) {
        // Ties go to the z axis: 3,3 gives 2 and 0,0 gives 0; x wins only when strictly larger,
        // e.g. 3,-1 gives 1.
        if (Math.abs(dx) > Math.abs(dz))
            return dx > 0 ? 1 : 3;
        return dz > 0 ? 2 : 0;
    }

    /**
     * Controlla la pianta: pezzi sovrapposti, pezzi fuori dal terreno, celle che devono restare libere,
     * altezza del punto del sonno e sentiero coperto.
     */
    public static List<String> problems() {
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Set<String> solid = new HashSet<>();

        for (Piece p : pieces()) {
            // Cells are compared as x,y,z strings, so two pieces of any kinds in one cell are
            // reported.
            String k = p.x() + "," + p.y() + "," + p.z();
            if (!seen.add(k)) out.add("due pezzi in " + k);
            // Non-ground pieces must lie from y 0 to 5 and ground pieces exactly at y -1, both
            // within x 0 to 6 and z YARD to WIDE.
            if (p.x() < 0 || p.x() > 6 || p.z() < YARD || p.z() > WIDE
                    || p.y() > 5 || p.y() < (p.kind().ground() ? -1 : 0)
                    || (p.kind().ground() && p.y() != -1))
                out.add(p.kind() + " fuori dal terreno in " + k);
            if (p.kind() != Kind.CARPET) solid.add(k);
        }

        // Celle che devono restare libere per due blocchi d'altezza
        for (int[] c : new int[][]{{1,-1},{3,-1},{1,0},{2,0},{3,0},{2,1},{2,2}})
            for (int y = 0; y <= 1; y++)
                if (solid.contains(c[0] + "," + y + "," + c[1]))
                    out.add("niente aria in " + c[0] + "," + y + "," + c[1]);
        // The sleeping cell needs y 0 to 2 free of solid pieces.
        for (int y = 0; y <= 2; y++)
            if (solid.contains(SLEEP[0] + "," + y + "," + SLEEP[2]))
                out.add("il punto del sonno non e' alto 3");

        // Nessun pezzo solido sopra il sentiero
        for (Piece p : pieces())
            if (p.kind() == Kind.PATH && solid.contains(p.x() + ",0," + p.z()))
                out.add("sentiero coperto in " + p.x() + "," + p.z());

        return out;
    }
}
