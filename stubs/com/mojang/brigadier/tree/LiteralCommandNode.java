// Stand-in for Brigadier's LiteralCommandNode: a fixed word.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    @Override public void parse(StringReader r, Map<String, Object> args) throws CommandSyntaxException {
        int start = r.getCursor();
        int end = start + literal.length();
        String s = r.getString();
        if (s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ')) r.setCursor(end);
        else throw r.error("Incorrect argument for command", start);
    }

    @Override public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Brigadier lowercases the literal before comparing, but here a literal with capitals is
        // suggested only when the remaining text is empty.
        if (literal.startsWith(builder.getRemainingLowerCase())) builder.suggest(literal);
    }
}
