// Stand-in for the Pokemon mod's Pokemon: species, shininess, level, id, owner, form, aspects and the ball it was caught in.
package com.cobblemon.mod.common.pokemon;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final boolean shiny;
    private final FormData form;
    private UUID ownerUUID;
    private PokeBall caughtBall;
    private int level = 1;

    public Pokemon(Species species, boolean shiny, String form) {
        this.species = species;
        this.shiny = shiny;
        this.form = new FormData(form, form.equals("normal") ? Set.of() : Set.of(form));
    }

    public Species getSpecies() {
        return species;
    }

    public boolean getShiny() {
        return shiny;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public FormData getForm() {
        return form;
    }

    /**
     * Aspects come only from the form name here, so a shiny Pokemon has no "shiny" aspect, unlike
     * the mod, where shininess is an aspect.
     */
    public Set<String> getAspects() {
        return form.aspects();
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }

    public List<String> getEvolutions() {
        return species.evolutions();
    }
}
