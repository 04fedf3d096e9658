/*
 * Enumerates the kinds of quest objectives: catching Pokémon (plain or narrowed by species, type,
 * time, biome, ball, form, rarity), defeating Pokémon, evolving, obtaining items, fishing and
 * beating trainers.
 */
package com.obnevio.battlepass.quests;

public enum QuestType {
    CAPTURE,
    EVOLUTION,
    DEFEAT,
    CAPTURE_SPECIES,
    DEFEAT_SPECIES,
    CAPTURE_STARTER,
    CAPTURE_TYPE,
    CAPTURE_NIGHT,
    CAPTURE_DAY,
    CAPTURE_BIOME,
    CAPTURE_POKEBALL,
    CAPTURE_FULLY_EVOLVED,
    CAPTURE_REGIONAL_FORM,
    CAPTURE_SHINY,
    CAPTURE_LEGENDARY,
    DEFEAT_LEGENDARY,
    OBTAIN_ITEM,
    FISH_POKEMON,
    DEFEAT_TRAINER
}
