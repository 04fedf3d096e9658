// Stand-in for the game's MatrixStack: a stack of scales.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[]{1.0F, 1.0F});
    }

    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    /**
     * Ignores z; only x and y scales are kept.
     */
    public void method_22905(float x, float y, float z) {
        stack.peek()[0] *= x;
        stack.peek()[1] *= y;
    }

    public void method_22909() {
        stack.pop();
    }

    public float scaleX() {
        return stack.peek()[0];
    }

    public float scaleY() {
        return stack.peek()[1];
    }
}
