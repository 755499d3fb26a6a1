// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : this) l.add(t.copy());
        return l;
    }

    /**
     * Writes a type byte for each element, unlike the game, which writes one list type before the
     * count.
     */
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(size());
        for (Tag t : this) {
            out.writeByte(t.getId());
            t.write(out);
        }
    }
}
