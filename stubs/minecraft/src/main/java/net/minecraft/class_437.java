// Stand-in for the game's Screen: a title, a size, buttons as children, and the input the client passes on.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void init(class_310 client, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.textRenderer;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        children.add(button);
        return button;
    }

    protected void method_41843() {
        children.clear();
        method_25426();
    }

    public List<class_4185> buttons() {
        return children;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4185 button : children) {
            button.render(context, field_22793, mouseX, mouseY);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_57734(delta);
        // A flat translucent fill replaces the game's panorama or in-world darkening.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    protected void method_57734(float delta) {
    }

    public boolean method_25421() {
        return true;
    }

    /**
     * Always false here; the game passes the scroll on to the child under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Passed to the button under the mouse; a button may rebuild the children, so a copy is walked. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_4185 child : List.copyOf(children)) {
            if (button == 0 && child.contains(mouseX, mouseY)) {
                child.press();
                return true;
            }
        }
        return false;
    }
}
