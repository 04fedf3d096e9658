// Stand-in for the randomizer mod's species rules.
package cobblemon.randomizer.util;

import com.cobblemon.mod.common.pokemon.Species;

public final class PokemonRandomizer {
    private PokemonRandomizer() {
    }

    public static Boolean isFullyEvolved(Species species) {
        return species.getEvolutions().isEmpty();
    }
}
