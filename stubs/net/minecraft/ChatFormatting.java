// Stand-in for Minecraft's ChatFormatting: the chat formats the mod names, and stripping of section-sign codes.
package net.minecraft;

public enum ChatFormatting {
    GRAY, ITALIC;

    /** The text without its section-sign codes, as the console shows it. */
    public static String stripFormatting(String text) { return text.replaceAll("\u00a7.", ""); }
}
