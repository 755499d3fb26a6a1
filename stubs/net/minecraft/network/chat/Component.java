// Stand-in for Minecraft's Component: chat text (literal or translatable) with its siblings and style.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    Style getStyle();

    /** The plain text, siblings included (a translation key stands for its own text: no language files here). */
    @Override String getString();
}
