// Stand-in for the Pokemon mod's thrown ball: the ball and the Pokemon it is capturing.
package com.cobblemon.mod.common.entity;

import com.cobblemon.mod.common.pokemon.PokeBall;
import net.minecraft.class_1297;

public class EmptyPokeBallEntity extends class_1297 {
    private final PokeBall pokeBall;
    private final PokemonEntity capturingPokemon;

    public EmptyPokeBallEntity(PokeBall pokeBall, PokemonEntity capturingPokemon) {
        super(capturingPokemon.method_37908(), capturingPokemon.method_24515());
        this.pokeBall = pokeBall;
        this.capturingPokemon = capturingPokemon;
    }

    public PokeBall getPokeBall() {
        return pokeBall;
    }

    public PokemonEntity getCapturingPokemon() {
        return capturingPokemon;
    }
}
