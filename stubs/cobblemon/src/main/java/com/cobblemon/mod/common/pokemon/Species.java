// Stand-in for the Pokemon mod's species: name, types, labels (legendary, mythical, ...) and what it evolves into.
package com.cobblemon.mod.common.pokemon;

import java.util.List;
import java.util.Set;

public record Species(String name, List<String> types, Set<String> labels, List<String> evolutions) {
    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public List<String> getEvolutions() {
        return evolutions;
    }
}
