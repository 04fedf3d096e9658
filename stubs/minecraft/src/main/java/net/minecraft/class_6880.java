// Stand-in for the game's RegistryEntry: a value and, when registered, its key.
package net.minecraft;

import java.util.Optional;

public record class_6880<T>(T value, class_5321<T> key) {
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }
}
