// Small working replacement for the command library: registers command trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder itself, where Brigadier returns the built literal node; a repeated name
     * also adds a second child here instead of merging.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /**
     * Words are split on single spaces; at each node a literal child wins over an argument child,
     * and children whose requirement fails for the source are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.split(" ", -1)) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException argumentError = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
                // The first argument child that parses is taken, whereas Brigadier tries every
                // argument child and keeps the parse that reads furthest.
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && next == null && argumentError == null) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException exception) {
                        argumentError = exception;
                    }
                }
            }
            if (next == null) {
                if (argumentError != null) {
                    throw argumentError;
                }
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
