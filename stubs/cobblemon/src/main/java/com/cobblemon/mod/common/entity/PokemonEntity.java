// Stand-in for the Pokemon mod's Pokemon entity in the world.
package com.cobblemon.mod.common.entity;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1297;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;

    public PokemonEntity(class_1297 near, Pokemon pokemon) {
        super(near.method_37908(), near.method_24515());
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
