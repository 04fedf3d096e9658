// Stand-in for the game's server: one world saved under the world folder, commands, players and the lifecycle events.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tick advances the overworld's time and then fires the end-of-tick event. execute runs each
 * task at once on the calling thread, whereas the game's server queues tasks that come from other
 * threads for its own thread.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer(Path worldDir) {
        this.overworld = new class_3218(new class_26(worldDir.resolve("data")));
    }

    /** Commands are registered as the command manager comes up, then SERVER_STARTED fires. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.getDispatcher(), null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        LOGGER.info("Server started");
    }

    public void tick() {
        overworld.tickTime();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void save() throws IOException {
        overworld.method_17983().save();
    }

    public class_2168 getCommandSource() {
        return new class_2168(message -> LOGGER.info("[console] {}", message.getString()), this, null, "Server", 4, false);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
