// Stand-in for the Pokemon mod's events: the five buses the battle pass listens to, and their events.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.battles.BattleActor;
import com.cobblemon.mod.common.entity.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.class_1536;
import net.minecraft.class_3222;

public final class CobblemonEvents {
    public static final EventBus<PokemonCapturedEvent> POKEMON_CAPTURED = new EventBus<>();
    public static final EventBus<EvolutionCompleteEvent> EVOLUTION_COMPLETE = new EventBus<>();
    public static final EventBus<BattleVictoryEvent> BATTLE_VICTORY = new EventBus<>();
    public static final EventBus<BobberSpawnPokemonEvent> BOBBER_SPAWN_POKEMON_POST = new EventBus<>();
    public static final EventBus<SpawnEvent> POKEMON_ENTITY_SPAWN = new EventBus<>();

    private CobblemonEvents() {
    }

    public record PokemonCapturedEvent(class_3222 player, Pokemon pokemon, EmptyPokeBallEntity pokeBallEntity) {
    }

    public record EvolutionCompleteEvent(Pokemon pokemon) {
    }

    public record BattleVictoryEvent(List<BattleActor> winners, List<BattleActor> losers, boolean wasWildCapture) {
    }

    public record BobberSpawnPokemonEvent(class_1536 bobber, PokemonEntity pokemon) {
    }

    public record SpawnEvent(PokemonEntity entity) {
    }
}
