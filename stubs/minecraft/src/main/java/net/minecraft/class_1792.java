// Stand-in for the game's Item: a name and a max stack size.
package net.minecraft;

public class class_1792 {
    private final String name;
    private final int maxCount;

    public class_1792(String name, int maxCount) {
        this.name = name;
        this.maxCount = maxCount;
    }

    public int method_7882() {
        return maxCount;
    }

    public class_2561 method_7848() {
        // Literal name here; the game gives translatable text from the item's key.
        return class_2561.method_43470(name);
    }
}
