// Stand-in for Brigadier's CommandDispatcher (library): the command tree, parsing words and running the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Splits the input on spaces and walks the tree; nodes whose requirement fails are hidden.
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        String trimmed = input.trim();
        // The input is split on runs of spaces, so an argument never spans a space, unlike
        // Brigadier, whose argument types read from a StringReader and may take quoted text.
        for (String word : trimmed.isEmpty() ? new String[0] : trimmed.split(" +")) {
            node = step(node, word, context);
        }
        if (node == root || node.getCommand() == null) throw unknown();
        return node.getCommand().run(context);
    }

    private CommandNode<S> step(CommandNode<S> node, String word, CommandContext<S> context) throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word) && child.canUse(context.getSource())) return child;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(context.getSource())) continue;
            try {
                context.putArgument(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        throw failure != null ? failure : unknown();
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error");
    }
}
