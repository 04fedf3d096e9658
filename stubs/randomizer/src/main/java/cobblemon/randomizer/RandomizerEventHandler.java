// Stand-in for the randomizer mod's handler: the types it gave each wild Pokemon.
package cobblemon.randomizer;

import cobblemon.randomizer.data.RandomizerDataManager;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RandomizerEventHandler {
    private static final Map<UUID, String[]> WILD_TYPES = new HashMap<>();
    private static final Map<UUID, String[]> BATTLE_CLONE_TYPES = new HashMap<>();

    private RandomizerEventHandler() {
    }

    /** Gives a Pokemon randomized types: kept for the wild Pokemon, and in its owner's mapping once owned. */
    public static void assignTypes(Pokemon pokemon, String[] types) {
        WILD_TYPES.put(pokemon.getUuid(), types);
        if (pokemon.getOwnerUUID() != null) {
            RandomizerDataManager.getOrCreatePlayerData(pokemon.getOwnerUUID()).getTypeMapping().put(pokemon.getSpecies().name() + pokemon.getUuid(), types);
        }
    }

    public static String[] getBattleCloneTypes(Pokemon pokemon) {
        return BATTLE_CLONE_TYPES.get(pokemon.getUuid());
    }

    public static String[] getWildPokemonTypes(Pokemon pokemon) {
        return WILD_TYPES.get(pokemon.getUuid());
    }
}
