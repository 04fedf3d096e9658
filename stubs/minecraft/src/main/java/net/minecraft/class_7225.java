// Stand-in for the game's RegistryWrapper; its lookup is only passed through.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
