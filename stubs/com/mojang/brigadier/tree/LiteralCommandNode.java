// Stand-in for Brigadier: a literal word in the command tree (the root is the empty word)
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> {
    private final String literal;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, LiteralCommandNode<S>> children = new HashMap<>();

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        this.literal = literal;
        this.command = command;
        this.requirement = requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public void addChild(LiteralCommandNode<S> node) {
        // A same-named child replaces the old one here; Brigadier merges it into the existing
        // node.
        children.put(node.literal, node);
    }
}
