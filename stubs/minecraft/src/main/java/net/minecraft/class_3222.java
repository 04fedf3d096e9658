// Stand-in for the game's ServerPlayerEntity: inventory, stats, received messages and items dropped at its feet.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    private final GameProfile profile;
    private final int permissionLevel;
    private final class_1661 inventory = new class_1661();
    private final class_3442 stats = new class_3442();
    private final List<class_2561> messages = new ArrayList<>();
    private final List<class_1799> dropped = new ArrayList<>();

    public class_3222(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(server.method_30002(), new class_2338(0, 64, 0));
        this.server = server;
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Overlay is ignored, and the message is only kept in the list, not sent to a client.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    /** Everything sent to this player so far, in order. */
    public List<class_2561> messages() {
        return messages;
    }

    public List<class_1799> dropped() {
        return dropped;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_3442 method_14248() {
        return stats;
    }

    public class_2168 method_5671() {
        return new class_2168(message -> method_7353(message, false), server, this, profile.getName(), permissionLevel, false);
    }

    /**
     * No item entity is spawned in the world; a copy goes to the dropped list.
     */
    public void method_7328(class_1799 stack, boolean throwRandomly) {
        dropped.add(new class_1799(stack.getItem(), stack.method_7947()));
        stack.setCount(0);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }
}
