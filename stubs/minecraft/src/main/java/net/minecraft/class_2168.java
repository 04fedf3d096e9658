// Stand-in for the game's ServerCommandSource: who runs a command, at which permission level, and where its output goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final Consumer<class_2561> output;
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int level;
    private final boolean silent;

    public class_2168(Consumer<class_2561> output, MinecraftServer server, class_3222 player, String name, int level, boolean silent) {
        this.output = output;
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
        this.silent = silent;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * The broadcastToOps flag is ignored; the game also relays such feedback to online operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) {
            output.accept(feedback.get());
        }
    }

    public void sendError(class_2561 message) {
        if (!silent) {
            output.accept(message.method_27692(class_124.field_1061));
        }
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public String getName() {
        return name;
    }

    public class_2168 method_9217() {
        return new class_2168(output, server, player, name, level, true);
    }

    public class_2168 method_9206(int level) {
        return new class_2168(output, server, player, name, level, silent);
    }
}
