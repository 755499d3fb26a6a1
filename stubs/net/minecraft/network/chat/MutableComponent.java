// Stand-in for Minecraft's MutableComponent: a Component that takes style changes (and drops them).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent withStyle(ChatFormatting... f) { return this; }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
