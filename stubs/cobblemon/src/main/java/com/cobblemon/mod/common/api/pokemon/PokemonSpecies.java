// Stand-in for the Pokemon mod's species registry, with a few species of its own data.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class PokemonSpecies {
    /** name / types / evolves into / labels */
    private static final String[] DATA = {
        "bulbasaur/grass,poison/ivysaur/", "ivysaur/grass,poison/venusaur/", "venusaur/grass,poison//",
        "charmander/fire/charmeleon/", "charmeleon/fire/charizard/", "charizard/fire,flying//",
        "squirtle/water/wartortle/", "wartortle/water/blastoise/", "blastoise/water//",
        "pikachu/electric/raichu/", "raichu/electric//", "eevee/normal/vaporeon/", "vaporeon/water//",
        "rattata/normal/raticate/", "raticate/normal//", "magikarp/water/gyarados/", "gyarados/water,flying//",
        "riolu/fighting/lucario/", "lucario/fighting,steel//", "mewtwo/psychic//legendary", "mew/psychic//mythical"
    };
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private final Map<String, Species> species = new LinkedHashMap<>();
    private final Random random = new Random();

    /**
     * Only the 21 species of the table exist here, each with at most one evolution and one label,
     * where the mod loads its full species data.
     */
    private PokemonSpecies() {
        for (String row : DATA) {
            String[] parts = row.split("/", -1);
            register(new Species(parts[0], List.of(parts[1].split(",")), parts[3].isEmpty() ? Set.of() : Set.of(parts[3]), parts[2].isEmpty() ? List.of() : List.of(parts[2])));
        }
    }

    public void register(Species value) {
        species.put(value.name(), value);
    }

    public Species getByName(String name) {
        return species.get(name.toLowerCase(Locale.ROOT));
    }

    public Species random() {
        List<Species> all = new ArrayList<>(species.values());
        return all.get(random.nextInt(all.size()));
    }

    public List<String> names() {
        return List.copyOf(species.keySet());
    }
}
