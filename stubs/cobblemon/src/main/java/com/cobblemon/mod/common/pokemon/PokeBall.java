// Stand-in for the Pokemon mod's ball kind.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public record PokeBall(class_2960 name) {
}
