// Stand-in for Brigadier's CommandDispatcher: holds the command tree, merges registrations, parses and runs typed commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the tree; a root literal registered before is merged with it, child by child. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the command (no leading slash) down the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader r = new StringReader(input);
        CommandSyntaxException[] best = new CommandSyntaxException[1];
        // Unlike Brigadier, which gathers every parse and, once a literal matches, tries no
        // argument sibling, walk takes the first path in ordered order that ends on a node with a
        // command, resetting the cursor to start and trying the next child when a branch fails.
        Found<S> found = walk(root, r, source, new LinkedHashMap<>(), best);
        // With no match, the furthest error offered is thrown, where Brigadier throws its lone
        // error or else an unknown-command or unknown-argument error.
        if (found == null) throw best[0];
        return found.command().run(found.context());
    }

    private record Found<S>(Command<S> command, CommandContext<S> context) {}

    private Found<S> walk(CommandNode<S> node, StringReader r, S source, Map<String, Object> args,
                                   CommandSyntaxException[] best) {
        if (!r.canRead()) {
            if (node.getCommand() != null) return new Found<>(node.getCommand(), new CommandContext<>(source, args));
            offer(best, r.error("Unknown or incomplete command, see below for error", r.getCursor()));
            return null;
        }
        if (node != root) r.skip();
        int start = r.getCursor();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ')
                    throw r.error("Expected whitespace to end one argument, but found trailing data", r.getCursor());
            } catch (CommandSyntaxException e) {
                if (child instanceof ArgumentCommandNode) offer(best, e);
                r.setCursor(start);
                continue;
            }
            Found<S> found = walk(child, r, source, a, best);
            if (found != null) return found;
            r.setCursor(start);
        }
        offer(best, r.error("Unknown or incomplete command, see below for error", start));
        return null;
    }

    /** Keeps the error that got furthest into the input (the first one on a tie). */
    private static void offer(CommandSyntaxException[] best, CommandSyntaxException e) {
        if (best[0] == null || e.getCursor() > best[0].getCursor()) best[0] = e;
    }

    /** Literal children are tried before argument children. */
    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) out.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) out.add(c);
        return out;
    }

    /** The completions for the last (partly typed) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        SuggestionsBuilder b = new SuggestionsBuilder(input, input.lastIndexOf(' ') + 1);
        collect(root, new StringReader(input), source, new LinkedHashMap<>(), b);
        return b.buildFuture();
    }

    private void collect(CommandNode<S> node, StringReader r, S source, Map<String, Object> args, SuggestionsBuilder b)
            throws CommandSyntaxException {
        if (node != root) r.skip();
        int start = r.getCursor();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            if (start == b.getStart()) {
                child.listSuggestions(new CommandContext<>(source, args), b);
                continue;
            }
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.getCursor() < b.getStart() && r.peek() == ' ') collect(child, r, source, a, b);
            } catch (CommandSyntaxException ignored) {
                // this child does not match the typed word; the others may
            }
            r.setCursor(start);
        }
    }
}
