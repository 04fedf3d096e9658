// Stand-in for the game's CommandManager: builds command nodes and runs command lines through its dispatcher.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    /** Runs one line (a leading slash is dropped); failures go to the source as errors, as in the game. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        LOGGER.info("{} ran command: /{}", source.getName(), line);
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            LOGGER.info("Command failed: {}", exception.getMessage());
            // Only the message is sent; the game also sends the command text with a marker at the
            // failing position.
            source.sendError(class_2561.method_43470(exception.getMessage()));
        } catch (RuntimeException exception) {
            LOGGER.error("Command exception: /{}", line, exception);
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }
}
