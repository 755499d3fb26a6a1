// Stand-in for Minecraft's NbtAccounter: a byte budget for reading NBT.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long used;

    public NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    /**
     * Over budget this throws IllegalStateException, not the game's NbtAccounterException; nesting
     * depth is never checked.
     */
    void accountBytes(long n) {
        used += n;
        if (used > quota) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + quota);
    }
}
