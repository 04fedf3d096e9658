// Stand-in for the randomizer mod's handler: the types it gave each wild Pokemon.
package cobblemon.randomizer;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RandomizerEventHandler {
    private static final Map<UUID, String[]> WILD_TYPES = new HashMap<>();

    private RandomizerEventHandler() {
    }

    /** Gives a wild Pokemon randomized types. */
    public static void assignTypes(Pokemon pokemon, String[] types) {
        WILD_TYPES.put(pokemon.getUuid(), types);
    }

    public static String[] getWildPokemonTypes(Pokemon pokemon) {
        return WILD_TYPES.get(pokemon.getUuid());
    }
}
