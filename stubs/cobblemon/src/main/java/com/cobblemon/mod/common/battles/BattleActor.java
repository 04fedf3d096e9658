// Stand-in for the Pokemon mod's battle actor: its players, its Pokemon and, for an NPC, its entity.
package com.cobblemon.mod.common.battles;

import java.util.List;
import java.util.UUID;

public record BattleActor(List<UUID> playerUUIDs, List<BattlePokemon> pokemonList, Object entity) {
}
