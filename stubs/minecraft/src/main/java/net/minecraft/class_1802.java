// Stand-in for the game's Items: the vanilla items this project names, registered in class_7923.field_41178.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", "Air", 64);
    public static final class_1792 field_8477 = register("diamond", "Diamond", 64);
    public static final class_1792 field_8634 = register("ender_pearl", "Ender Pearl", 16);
    public static final class_1792 field_8077 = register("barrier", "Barrier", 64);
    public static final class_1792 field_8866 = register("command_block", "Command Block", 64);

    private class_1802() {
    }

    private static class_1792 register(String path, String name, int maxCount) {
        return class_7923.field_41178.register(class_2960.method_60655("minecraft", path), new class_1792(name, maxCount));
    }
}
