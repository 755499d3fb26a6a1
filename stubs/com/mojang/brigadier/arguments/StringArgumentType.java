// Stand-in for Brigadier's StringArgumentType: a single unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        String w = r.readUnquotedString();
        // Brigadier's word type returns an empty string; this stub throws instead.
        if (w.isEmpty()) throw r.error("Expected a word", start);
        return w;
    }
}
