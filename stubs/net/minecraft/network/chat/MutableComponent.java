// Stand-in for Minecraft's MutableComponent: a Component that takes siblings and style changes.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(ChatFormatting... f) { style = style.applyFormats(f); return this; }
    @Override public Style getStyle() { return style; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : key);
        if (text == null && args.length > 0) {
            sb.append(" (");
            for (int i = 0; i < args.length; i++) sb.append(i > 0 ? ", " : "")
                    .append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            sb.append(')');
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }
}
