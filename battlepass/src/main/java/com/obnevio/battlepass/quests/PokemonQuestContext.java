/*
 * Carries the facts about one Pokémon event that quest conditions test: species, flags such as
 * shiny or legendary, types, biome and ball. The four-argument constructor normalizes species and
 * each type with QuestDefinition.normalize, and hasType normalizes its argument the same way so
 * that lookups match. Biome and ball comparisons run normalizeTarget on both sides, and a target
 * of "any" matches everything.
 */
package com.obnevio.battlepass.quests;

import java.util.ArrayList;
import java.util.List;

public class PokemonQuestContext {
    public String species = "any";
    public String sourceId = "";
    public boolean shiny;
    public boolean legendary;
    public boolean night;
    public boolean day;
    public boolean fullyEvolved;
    public boolean regionalForm;
    public boolean starter;
    public String biome = "";
    public String pokeBall = "";
    public List<String> types = new ArrayList<>();

    public PokemonQuestContext() {
    }

    /**
     * A null types list leaves types empty; fields not set here keep their defaults.
     */
    public PokemonQuestContext(String species, boolean shiny, boolean legendary, List<String> types) {
        this.species = QuestDefinition.normalize(species);
        this.shiny = shiny;
        this.legendary = legendary;
        if (types != null) {
            for (String type : types) {
                this.types.add(QuestDefinition.normalize(type));
            }
        }
    }

    public boolean hasType(String type) {
        return types.contains(QuestDefinition.normalize(type));
    }

    public boolean matchesBiome(String target) {
        String normalizedTarget = normalizeTarget(target);
        // E.g. target minecraft:plains matches biome "plains", and a target of "any" matches even
        // an empty biome.
        return normalizedTarget.equals("any") || normalizedTarget.equals(normalizeTarget(biome));
    }

    public boolean matchesPokeBall(String target) {
        String normalizedTarget = normalizeTarget(target);
        return normalizedTarget.equals("any") || normalizedTarget.equals(normalizeTarget(pokeBall));
    }

    // Drops any namespace prefix and strips characters outside [a-z0-9_-].
    private String normalizeTarget(String value) {
        String normalized = QuestDefinition.normalize(value);
        int colon = normalized.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }
        return normalized.replaceAll("[^a-z0-9_-]", "");
    }
}
