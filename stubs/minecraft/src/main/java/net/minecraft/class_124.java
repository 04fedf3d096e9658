// Stand-in for the game's Formatting colours.
package net.minecraft;

public enum class_124 {
    /**
     * Only two colours exist here; the game's Formatting has all colours and styles.
     */
    field_1060(0x55FF55),
    field_1061(0xFF5555);

    private final int color;

    class_124(int color) {
        this.color = color;
    }

    public Integer method_532() {
        return color;
    }
}
