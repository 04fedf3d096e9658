// Stand-in for the game's PersistentState: a world-saved value that is written when marked dirty.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup);

    public void method_80() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** How to make a state: new, or from its saved compound. Not generic, so callers may name it raw. */
    public record class_8645(Supplier<? extends class_18> constructor, BiFunction<class_2487, class_7225.class_7874, ? extends class_18> deserializer, Object dataFixTypes) {
    }
}
