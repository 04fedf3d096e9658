// Stand-in for the game's ServerPlayNetworkHandler: the player's connection, bound to a client once one connects.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    public class_310 client;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
