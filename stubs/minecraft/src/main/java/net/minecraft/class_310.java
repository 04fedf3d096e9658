// Stand-in for the game client: one instance with a window size, the player it is bound to, the open screen and the client tick.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final class_327 textRenderer = new class_327();
    public int width = 854;
    public int height = 480;
    /** The client's player: in this stand-in, the server player the client is bound to. */
    public class_3222 field_1724;
    public class_437 field_1755;
    private class_634 networkHandler;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void connect(class_3222 player) {
        field_1724 = player;
        networkHandler = new class_634(player);
        player.field_13987.client = this;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public void execute(Runnable task) {
        // Runs at once on any thread; the game queues off-thread tasks for its render thread.
        task.run();
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws the open screen once with the mouse at the given point. */
    public class_332 render(int mouseX, int mouseY) {
        class_332 context = new class_332(width, height);
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0.0F);
        }
        return context;
    }
}
