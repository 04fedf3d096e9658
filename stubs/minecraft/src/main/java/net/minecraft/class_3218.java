// Stand-in for the game's ServerWorld: a world with its saved-state manager.
package net.minecraft;

public class class_3218 extends class_1937 {
    private final class_26 persistentStateManager;

    public class_3218(class_26 persistentStateManager) {
        this.persistentStateManager = persistentStateManager;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }
}
