// Stand-in for the game's Stats: the CUSTOM stat type, keyed by ids from class_7923.field_41183.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>();

    private class_3468() {
    }
}
