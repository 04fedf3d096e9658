// Stand-in for the game's player inventory: 36 slots that count and take stacks.
package net.minecraft;

public class class_1661 {
    private final class_1799[] slots = new class_1799[36];

    public class_1661() {
        java.util.Arrays.fill(slots, class_1799.EMPTY);
    }

    public int method_5439() {
        // Always 36 here; the game's inventory also counts armour and offhand slots.
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public int method_18861(class_1792 item) {
        int count = 0;
        for (class_1799 stack : slots) {
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /** Tops up stacks of the same item, then fills empty slots; the stack keeps what did not fit. */
    public boolean method_7394(class_1799 stack) {
        class_1792 item = stack.getItem();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
                class_1799 slot = slots[i];
                if (pass == 0 ? !slot.method_31574(item) || slot.isEmpty() : !slot.isEmpty()) {
                    continue;
                }
                if (pass == 1) {
                    slots[i] = slot = new class_1799(item, 0);
                }
                int moved = Math.min(stack.method_7947(), item.method_7882() - slot.method_7947());
                slot.setCount(slot.method_7947() + moved);
                stack.method_7934(moved);
            }
        }
        return stack.isEmpty();
    }
}
