// Stand-in for Minecraft's DataComponentPatch: changes to a set of component values; the stand-in only has the empty one.
package net.minecraft.core.component;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();

    private DataComponentPatch() {}
}
