// Stand-in for the game's Registries: items (AIR for an unknown id) and custom stat ids.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(() -> class_1802.field_8162);
    public static final class_2378<class_2960> field_41183 = new class_2378<>(() -> null);

    private class_7923() {
    }
}
