// Stand-in for the game's Registry: ids to values, with an optional default for unknown ids.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final Supplier<T> defaultValue;

    public class_2378(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public <V extends T> V register(class_2960 id, V value) {
        if (entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        return value;
    }

    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    public T method_10223(class_2960 id) {
        T value = entries.get(id);
        return value != null ? value : defaultValue.get();
    }

    public class_2960 getId(T value) {
        for (Map.Entry<class_2960, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        // Gives null for any value not registered, even for items; the game's defaulted item
        // registry gives its default id instead.
        return null;
    }
}
