// Stand-in for the game's fishing bobber: an entity owned by the player who cast it.
package net.minecraft;

public class class_1536 extends class_1297 {
    private final class_1657 owner;

    public class_1536(class_1657 owner) {
        super(owner.method_37908(), owner.method_24515());
        this.owner = owner;
    }

    public class_1657 method_6947() {
        return owner;
    }
}
