// Stand-in for the Pokemon mod's battle Pokemon: the original and the one in battle.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.pokemon.Pokemon;

public record BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon) {
}
