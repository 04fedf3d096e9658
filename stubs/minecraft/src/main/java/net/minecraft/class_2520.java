// Stand-in for the game's NbtElement: compounds, lists and strings.
package net.minecraft;

public interface class_2520 {
}
