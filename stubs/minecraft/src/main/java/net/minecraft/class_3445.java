// Stand-in for the game's Stat: a stat type and its value.
package net.minecraft;

public record class_3445<T>(class_3448<T> type, T value) {
}
