// Stand-in for Brigadier's CommandNode (library): a literal node (type null) or an argument node, with children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    // A child of the same name and kind is merged into the existing one.
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            // Brigadier merges any child of the same name; here a literal and an argument of one
            // name stay two children.
            if (child.name.equals(node.name) && child.isLiteral() == node.isLiteral()) {
                if (node.command != null) child.command = node.command;
                for (CommandNode<S> grandchild : node.children) child.addChild(grandchild);
                return;
            }
        }
        children.add(node);
    }
}
