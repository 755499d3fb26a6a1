/*
 * Facts about Todd a player can learn. Each fact is one bit of an int mask, both in a bond (what
 * he told in this loop) and in the Chronicle (what the player ever learned).
 */
package com.example.toddfang.mind;

public enum Fact {
    /** His name. */
    NAME,
    /** That he turns into the wolf. */
    WOLF;

    public int bit() {
        return 1 << ordinal();
    }

    public boolean in(int mask) {
        return (mask & bit()) != 0;
    }

    /** The facts known from other loops that he has not told in this one. */
    public static int slips(int ever, int told) {
        return ever & ~told;
    }
}
