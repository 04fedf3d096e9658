/*
 * Holds every battle pass setting as public mutable fields and builds the default configuration,
 * including a generated reward table for 100 tiers and a built-in pool of specialized quests.
 * defaults() fills a fresh instance, and normalize() repairs a loaded instance by borrowing
 * missing sections from a new defaults() object, clamping XP and reward counts, and adding a
 * reward entry for every tier key from "1" to maxTier(). The tier arithmetic treats
 * xpRequiredPerTier as a step list: the entry at index n is the XP needed to go from tier n to
 * tier n + 1.
 */
package com.obnevio.battlepass.config;

import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.quests.QuestType;
import com.obnevio.battlepass.rewards.RewardDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BattlePassConfig {
    public int premiumUnlockDiamondCost = 32;
    public boolean premiumEnabled = true;
    public String pokemonRewardCommandTemplate = "spawnpokemon {species} level={level}";
    /**
     * The list length is the tier count reported by maxTier(), and the values are per-step costs,
     * not running totals.
     */
    public List<Integer> xpRequiredPerTier = new ArrayList<>();

    public NormalQuestXp normalQuestXp = new NormalQuestXp();
    public List<NormalStatTracker> normalStatTrackers = new ArrayList<>();
    /**
     * Keys are decimal tier numbers ("1", "2", …). The LinkedHashMap keeps them in insertion
     * order, which defaults() makes ascending.
     */
    public Map<String, TierRewardDefinition> tiers = new LinkedHashMap<>();
    public SpecializedQuestRotation specializedQuests = new SpecializedQuestRotation();

    public int maxTier() {
        return this.xpRequiredPerTier.size();
    }

    /**
     * Sums the first tier steps, capped at the list length, and counts negative entries as 0. For
     * example, with steps [150, 150, 200], tier 2 gives 300, tier 5 gives 500, and tier 0 or a
     * negative tier gives 0.
     */
    public int totalXpForTier(int tier) {
        int total = 0;
        for (int step = 0; step < Math.min(tier, this.xpRequiredPerTier.size()); step++) {
            total += Math.max(0, this.xpRequiredPerTier.get(step));
        }

        return total;
    }

    /**
     * Returns 0 once currentTier reaches the list length, so a player at the last tier has no next
     * requirement. currentTier must not be negative, because a negative value passes the check and
     * makes get throw IndexOutOfBoundsException.
     */
    public int xpForNextTier(int currentTier) {
        if (currentTier >= this.xpRequiredPerTier.size()) {
            return 0;
        }

        return Math.max(0, this.xpRequiredPerTier.get(currentTier));
    }

    /**
     * Each call builds a complete defaults() instance only to take sections from it. The borrowed
     * objects belong to that temporary instance, so they are not shared with any other config.
     */
    public void normalize() {
        BattlePassConfig defaults = defaults();
        if (this.normalQuestXp == null) {
            this.normalQuestXp = defaults.normalQuestXp;
        }

        // An empty tracker list counts as missing and is replaced entirely by the three default
        // trackers.
        if (this.normalStatTrackers == null || this.normalStatTrackers.isEmpty()) {
            this.normalStatTrackers = defaults.normalStatTrackers;
        }

        if (this.specializedQuests == null) {
            this.specializedQuests = defaults.specializedQuests;
        }

        // This check must come after the null check on specializedQuests, because it reads
        // specializedQuests.pool.
        if (this.specializedQuests.pool == null || this.specializedQuests.pool.isEmpty()) {
            this.specializedQuests.pool = defaults.specializedQuests.pool;
        }

        // A rotation of exactly 1440 minutes is replaced with the default rotation
        if (this.specializedQuests.rotationMinutes == 1440) {
            this.specializedQuests.rotationMinutes = defaults.specializedQuests.rotationMinutes;
        }

        // A null or empty list becomes a single tier costing 150 XP, so maxTier() is at least 1
        // after normalization.
        if (this.xpRequiredPerTier == null) {
            this.xpRequiredPerTier = new ArrayList<>();
        }

        if (this.xpRequiredPerTier.isEmpty()) {
            this.xpRequiredPerTier.add(150);
        }

        // Each tier keeps its configured XP requirement, raised to at least 1
        for (int index = 0; index < this.xpRequiredPerTier.size(); index++) {
            this.xpRequiredPerTier.set(index, Math.max(1, this.xpRequiredPerTier.get(index)));
        }

        if (this.tiers == null) {
            this.tiers = new LinkedHashMap<>();
        }

        // Tiers 1 to maxTier() that have no entry get the generated defaultTier reward. Existing
        // entries are kept and only trimmed or clamped.
        for (int tier = 1; tier <= this.maxTier(); tier++) {
            String tierKey = Integer.toString(tier);
            if (!this.tiers.containsKey(tierKey)) {
                this.tiers.put(tierKey, defaultTier(tier));
            }
            normalizeTierRewards(this.tiers.get(tierKey));
        }

        // This second pass also reaches keys outside 1..maxTier(), such as leftovers from a larger
        // tier count. Entries already handled above are clamped again, which changes nothing.
        for (TierRewardDefinition tier : this.tiers.values()) {
            normalizeTierRewards(tier);
        }
    }

    /**
     * A null map value is skipped rather than replaced.
     */
    private static void normalizeTierRewards(TierRewardDefinition definition) {
        if (definition == null) {
            return;
        }
        normalizeRewardTrack(definition.freeRewards);
        normalizeRewardTrack(definition.premiumRewards);
    }

    // Keeps at most two rewards per track and clamps counts to 1..64
    private static void normalizeRewardTrack(List<RewardDefinition> rewards) {
        if (rewards == null) {
            return;
        }
        // subList(...).clear() removes the extra rewards in place, so the list must be modifiable.
        // Lists built in this file are ArrayLists.
        if (rewards.size() > 2) {
            rewards.subList(2, rewards.size()).clear();
        }
        for (RewardDefinition reward : rewards) {
            if (reward == null) {
                continue;
            }
            // For example, a count of 0 becomes 1 and a count of 100 becomes 64.
            reward.count = Math.max(1, Math.min(64, reward.count));
        }
    }

    /**
     * Builds 100 tiers at 150 XP each, so reaching tier 100 takes 15000 XP in total. Each tier key
     * gets its generated rewards.
     */
    public static BattlePassConfig defaults() {
        BattlePassConfig config = new BattlePassConfig();
        for (int tier = 1; tier <= 100; tier++) {
            config.xpRequiredPerTier.add(150);
            config.tiers.put(Integer.toString(tier), defaultTier(tier));
        }

        config.normalQuestXp.captureXp = 10;
        config.normalQuestXp.evolutionXp = 50;
        config.normalQuestXp.defeatXp = 8;
        // Each tracker pairs an event name with several candidate stat ids. The list is copied in
        // the constructor, so the immutable List.of input is not kept.
        config.normalStatTrackers.add(new NormalStatTracker("capture", List.of(
                "cobblemon:pokemon_caught",
                "cobblemon:pokemon_captured",
                "cobblemon:captures"
        )));
        config.normalStatTrackers.add(new NormalStatTracker("evolution", List.of(
                "cobblemon:pokemon_evolved",
                "cobblemon:evolutions"
        )));
        config.normalStatTrackers.add(new NormalStatTracker("defeat", List.of(
                "cobblemon:battle_victories",
                "cobblemon:battle_won",
                "cobblemon:battles_won",
                "cobblemon:pokemon_defeated",
                "cobblemon:pokemon_fainted",
                "cobblemon:defeats"
        )));
        // These values match the field initializers of SpecializedQuestRotation. They are set
        // explicitly so defaults() does not depend on those initializers.
        config.specializedQuests.enabled = true;
        config.specializedQuests.rotationMinutes = 20;
        config.specializedQuests.activeQuestCount = 3;
        config.specializedQuests.bountySpawnNotificationEnabled = true;
        config.specializedQuests.bountySpawnNotificationCooldownSeconds = 60;

        addDefaultSpecializedQuests(config);
        return config;
    }

    /**
     * Adds 23 fixed quests and then one CAPTURE_TYPE quest for each of the 18 types, 41 in all, in
     * the order listed.
     */
    private static void addDefaultSpecializedQuests(BattlePassConfig config) {
        config.specializedQuests.pool.add(new QuestDefinition("catch_25_any", "Catch 25 Pokemon", QuestType.CAPTURE, "any", 25, 250));
        config.specializedQuests.pool.add(new QuestDefinition("defeat_40_any", "Win 40 Pokemon Battles", QuestType.DEFEAT, "any", 40, 300));
        config.specializedQuests.pool.add(new QuestDefinition("catch_random_species_1", "Catch 1 Random Species", QuestType.CAPTURE_SPECIES, "random", 1, 175));
        config.specializedQuests.pool.add(new QuestDefinition("catch_shiny_1", "Catch a Shiny Pokemon", QuestType.CAPTURE_SHINY, "any", 1, 750));
        config.specializedQuests.pool.add(new QuestDefinition("catch_legendary_1", "Catch a Legendary Pokemon", QuestType.CAPTURE_LEGENDARY, "any", 1, 1000));
        config.specializedQuests.pool.add(new QuestDefinition("defeat_legendary_1", "Defeat a Legendary Pokemon", QuestType.DEFEAT_LEGENDARY, "any", 1, 900));
        config.specializedQuests.pool.add(new QuestDefinition("catch_starter_3", "Catch 3 Starter Pokemon", QuestType.CAPTURE_STARTER, "any", 3, 400));
        config.specializedQuests.pool.add(new QuestDefinition("catch_10_night", "Catch 10 Pokemon at Night", QuestType.CAPTURE_NIGHT, "any", 10, 300));
        config.specializedQuests.pool.add(new QuestDefinition("catch_10_day", "Catch 10 Pokemon During the Day", QuestType.CAPTURE_DAY, "any", 10, 300));
        config.specializedQuests.pool.add(new QuestDefinition("catch_8_random_biome", "Catch 8 Pokemon in a Random Biome", QuestType.CAPTURE_BIOME, "random", 8, 350));
        // get(size - 1) attaches the pool to the quest added just before it, so this line must
        // stay directly after that add.
        config.specializedQuests.pool.get(config.specializedQuests.pool.size() - 1).targetPool = biomePool();
        config.specializedQuests.pool.add(new QuestDefinition("catch_5_random_ball", "Catch 5 Pokemon with a Random Poke Ball", QuestType.CAPTURE_POKEBALL, "random", 5, 350));
        config.specializedQuests.pool.get(config.specializedQuests.pool.size() - 1).targetPool = pokeBallPool();
        config.specializedQuests.pool.add(new QuestDefinition("catch_5_fully_evolved", "Catch 5 Fully Evolved Pokemon", QuestType.CAPTURE_FULLY_EVOLVED, "any", 5, 450));
        config.specializedQuests.pool.add(new QuestDefinition("evolve_5_pokemon", "Evolve 5 Pokemon", QuestType.EVOLUTION, "any", 5, 350));
        config.specializedQuests.pool.add(new QuestDefinition("catch_regional_form_1", "Catch 1 Regional Form Pokemon", QuestType.CAPTURE_REGIONAL_FORM, "any", 1, 500));
        config.specializedQuests.pool.add(new QuestDefinition("obtain_master_ball_1", "Obtain 1 Master Ball", QuestType.OBTAIN_ITEM, "cobblemon:master_ball", 1, 600));
        config.specializedQuests.pool.add(new QuestDefinition("obtain_random_loot_item_1", "Collect 1 Random Cobblemon Loot Item", QuestType.OBTAIN_ITEM, "random", 1, 300));
        config.specializedQuests.pool.get(config.specializedQuests.pool.size() - 1).targetPool = cobblemonLootItemPool();
        config.specializedQuests.pool.add(new QuestDefinition("obtain_rare_candies_5", "Obtain 5 Rare Candies", QuestType.OBTAIN_ITEM, "cobblemon:rare_candy", 5, 250));
        config.specializedQuests.pool.add(new QuestDefinition("obtain_ultra_balls_16", "Obtain 16 Ultra Balls", QuestType.OBTAIN_ITEM, "cobblemon:ultra_ball", 16, 200));
        config.specializedQuests.pool.add(new QuestDefinition("fish_5_pokemon", "Fish up 5 Pokemon", QuestType.FISH_POKEMON, "any", 5, 300));
        config.specializedQuests.pool.add(new QuestDefinition("fish_10_pokemon", "Fish up 10 Pokemon", QuestType.FISH_POKEMON, "any", 10, 500));
        config.specializedQuests.pool.add(new QuestDefinition("defeat_trainer_1", "Defeat a Trainer", QuestType.DEFEAT_TRAINER, "any", 1, 350));
        config.specializedQuests.pool.add(new QuestDefinition("defeat_trainer_3", "Defeat 3 Trainers", QuestType.DEFEAT_TRAINER, "any", 3, 750));
        config.specializedQuests.pool.add(new QuestDefinition("defeat_trainer_5", "Defeat 5 Trainers", QuestType.DEFEAT_TRAINER, "any", 5, 1100));

        // Generates ids such as "catch_5_fire" with the display name "Catch 5 Fire-type Pokemon".
        // Every type quest needs 5 catches and gives 300 XP.
        for (String type : List.of("normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")) {
            config.specializedQuests.pool.add(new QuestDefinition("catch_5_" + type, "Catch 5 " + capitalize(type) + "-type Pokemon", QuestType.CAPTURE_TYPE, type, 5, 300));
        }
    }

    /**
     * A null or blank value gives "". Otherwise only the first character is uppercased, so "fire"
     * becomes "Fire".
     */
    private static String capitalize(String value) {
        return value == null || value.isBlank() ? "" : value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    private static ArrayList<String> starterPokemon() {
        return new ArrayList<>(List.of(
                "bulbasaur", "charmander", "squirtle", "chikorita", "cyndaquil", "totodile",
                "treecko", "torchic", "mudkip", "turtwig", "chimchar", "piplup",
                "snivy", "tepig", "oshawott", "chespin", "fennekin", "froakie",
                "rowlet", "litten", "popplio", "grookey", "scorbunny", "sobble",
                "sprigatito", "fuecoco", "quaxly", "pikachu", "eevee"
        ));
    }

    /**
     * Each call returns a new mutable ArrayList, so quests that receive a pool do not share a
     * list.
     */
    private static ArrayList<String> biomePool() {
        return new ArrayList<>(List.of(
                "minecraft:plains", "minecraft:forest", "minecraft:birch_forest", "minecraft:dark_forest",
                "minecraft:taiga", "minecraft:snowy_taiga", "minecraft:desert", "minecraft:savanna",
                "minecraft:jungle", "minecraft:swamp", "minecraft:mangrove_swamp", "minecraft:badlands",
                "minecraft:meadow", "minecraft:cherry_grove", "minecraft:snowy_plains", "minecraft:beach",
                "minecraft:ocean", "minecraft:river", "minecraft:stony_shore", "minecraft:windswept_hills"
        ));
    }

    /**
     * Entries are bare names with no namespace prefix, unlike the "cobblemon:" ids in the loot
     * item pool.
     */
    private static ArrayList<String> pokeBallPool() {
        return new ArrayList<>(List.of(
                "poke_ball", "great_ball", "ultra_ball", "premier_ball", "dusk_ball", "quick_ball",
                "timer_ball", "repeat_ball", "net_ball", "dive_ball", "luxury_ball", "heal_ball",
                "nest_ball", "lure_ball", "level_ball", "friend_ball", "love_ball", "moon_ball"
        ));
    }

    private static ArrayList<String> cobblemonLootItemPool() {
        return new ArrayList<>(List.of(
                "cobblemon:rare_candy", "cobblemon:exp_candy_s", "cobblemon:exp_candy_m", "cobblemon:exp_candy_l",
                "cobblemon:poke_ball", "cobblemon:great_ball", "cobblemon:ultra_ball", "cobblemon:quick_ball",
                "cobblemon:dusk_ball", "cobblemon:timer_ball", "cobblemon:repeat_ball", "cobblemon:luxury_ball",
                "cobblemon:fire_stone", "cobblemon:water_stone", "cobblemon:thunder_stone", "cobblemon:leaf_stone",
                "cobblemon:moon_stone", "cobblemon:sun_stone", "cobblemon:dawn_stone", "cobblemon:dusk_stone",
                "cobblemon:shiny_stone", "cobblemon:ice_stone", "cobblemon:link_cable", "cobblemon:everstone"
        ));
    }

    /**
     * The rules are checked top to bottom and the first match wins, so moving a branch changes
     * which tiers reach the branches after it. Every branch adds exactly one free and one premium
     * reward, except tier 100 and the tier-60-and-above milestones, which add two.
     */
    private static TierRewardDefinition defaultTier(int tier) {
        TierRewardDefinition definition = new TierRewardDefinition();
        String[] balls = {"cobblemon:poke_ball", "cobblemon:great_ball", "cobblemon:ultra_ball", "cobblemon:quick_ball", "cobblemon:dusk_ball",
                "cobblemon:timer_ball", "cobblemon:repeat_ball", "cobblemon:luxury_ball", "cobblemon:moon_ball", "cobblemon:dream_ball",
                "cobblemon:beast_ball", "cobblemon:cherish_ball", "cobblemon:safari_ball", "cobblemon:sport_ball"};
        String[] stones = {"cobblemon:fire_stone", "cobblemon:water_stone", "cobblemon:thunder_stone", "cobblemon:leaf_stone", "cobblemon:moon_stone",
                "cobblemon:sun_stone", "cobblemon:dawn_stone", "cobblemon:dusk_stone", "cobblemon:shiny_stone", "cobblemon:ice_stone"};
        String[] heldItems = {"cobblemon:leftovers", "cobblemon:life_orb", "cobblemon:choice_band", "cobblemon:choice_specs", "cobblemon:choice_scarf",
                "cobblemon:focus_sash", "cobblemon:eviolite", "cobblemon:rocky_helmet", "cobblemon:assault_vest", "cobblemon:scope_lens",
                "cobblemon:mirror_herb", "cobblemon:white_herb"};
        String[] vitamins = {"cobblemon:protein", "cobblemon:calcium", "cobblemon:carbos", "cobblemon:zinc", "cobblemon:hp_up", "cobblemon:pp_up"};
        String[] mints = {"cobblemon:adamant_mint", "cobblemon:modest_mint", "cobblemon:jolly_mint", "cobblemon:timid_mint"};
        String[] evolutionItems = {"cobblemon:razor_claw", "cobblemon:razor_fang", "cobblemon:kings_rock", "cobblemon:metal_coat", "cobblemon:protector",
                "cobblemon:electirizer", "cobblemon:magmarizer", "cobblemon:dubious_disc", "cobblemon:prism_scale", "cobblemon:deep_sea_scale"};
        String[] species = {"eevee", "riolu", "ralts", "bagon", "beldum", "gible", "deino", "larvitar"};

        // Tier 100 is handled before any modulo rule. Otherwise it would fall into the
        // every-10th-tier branch.
        if (tier == 100) {
            definition.freeRewards.add(RewardDefinition.item("cobblemon:master_ball", 1));
            definition.freeRewards.add(RewardDefinition.item("cobblemon:ability_patch", 1));
            definition.premiumRewards.add(RewardDefinition.pokemon("mew", 70, true));
            definition.premiumRewards.add(RewardDefinition.item("cobblemon:master_ball", 1));
            return definition;
        }

        // The stage grows by one every 20 tiers: tiers 1–20 give 0, 21–40 give 1, and 81–100 give
        // 4. Math.max keeps tiers below 1 at stage 0.
        int stage = Math.max(0, (tier - 1) / 20);
        // For example, tier 30 (stage 1) gives 3 rare candies, 3 large exp candies and species[2]
        // "ralts" at level 25. Tier 80 (stage 3) gives a master ball, 20 rare candies, species[7]
        // "larvitar" at level 50 with the third argument true, and an ability patch.
        if (tier % 10 == 0) {
            definition.freeRewards.add(RewardDefinition.item(tier >= 70 ? "cobblemon:master_ball" : "cobblemon:rare_candy", tier >= 70 ? 1 : 2 + stage));
            definition.freeRewards.add(RewardDefinition.item(tier >= 70 ? "cobblemon:rare_candy" : "cobblemon:exp_candy_l", tier >= 70 ? 8 + (stage * 4) : 2 + stage));
            definition.premiumRewards.add(RewardDefinition.pokemon(species[(tier / 10 - 1) % species.length], 10 + tier / 2, tier >= 80));
            if (tier >= 60) {
                definition.premiumRewards.add(RewardDefinition.item(tier >= 80 ? "cobblemon:ability_patch" : "cobblemon:ability_capsule", 1));
            }
        } else if (tier % 5 == 0) {
            definition.freeRewards.add(RewardDefinition.item(stones[(tier / 5 - 1) % stones.length], 1));
            definition.premiumRewards.add(RewardDefinition.item(heldItems[(tier / 5 - 1) % heldItems.length], 1));
        } else if (tier >= 85 && tier % 4 == 0) {
            definition.freeRewards.add(RewardDefinition.item("cobblemon:ability_patch", 1));
            definition.premiumRewards.add(RewardDefinition.item("cobblemon:ability_patch", 2));
        } else if (tier >= 65 && tier % 4 == 1) {
            definition.freeRewards.add(RewardDefinition.item(vitamins[tier % vitamins.length], 3 + stage));
            definition.premiumRewards.add(RewardDefinition.item(heldItems[tier % heldItems.length], 1));
        } else if (tier >= 55 && tier % 4 == 2) {
            definition.freeRewards.add(RewardDefinition.item(mints[tier % mints.length], 1));
            definition.premiumRewards.add(RewardDefinition.item("cobblemon:rare_candy", 6 + stage * 3));
        } else if (tier >= 50 && tier % 4 == 3) {
            definition.freeRewards.add(RewardDefinition.item(evolutionItems[tier % evolutionItems.length], 1));
            definition.premiumRewards.add(RewardDefinition.item(evolutionItems[(tier + 3) % evolutionItems.length], 1));
        } else if (tier >= 75 && tier % 7 == 0) {
            definition.freeRewards.add(RewardDefinition.item("cobblemon:ability_capsule", 1));
            definition.premiumRewards.add(RewardDefinition.item("cobblemon:ability_capsule", 1));
        } else if (tier >= 50 && tier % 6 == 0) {
            definition.freeRewards.add(RewardDefinition.item("cobblemon:exp_candy_l", 2 + stage));
            definition.premiumRewards.add(RewardDefinition.item("cobblemon:rare_candy", 4 + stage));
        } else {
            definition.freeRewards.add(RewardDefinition.item(balls[Math.min(stage, balls.length - 1)], 8 + tier / 3));
            definition.premiumRewards.add(RewardDefinition.item(tier < 40 ? "cobblemon:exp_candy_m" : "cobblemon:exp_candy_l", 4 + stage * 2));
        }

        return definition;
    }

    public static class TierRewardDefinition {
        public List<RewardDefinition> freeRewards = new ArrayList<>();
        public List<RewardDefinition> premiumRewards = new ArrayList<>();
    }

    public static class NormalQuestXp {
        public int captureXp = 10;
        public int evolutionXp = 50;
        public int defeatXp = 8;
    }

    /**
     * The no-arg constructor keeps the field initializers for code that creates instances
     * reflectively, such as a JSON deserializer.
     */
    public static class NormalStatTracker {
        public String event = "capture";
        public List<String> statIds = new ArrayList<>();

        public NormalStatTracker() {
        }

        public NormalStatTracker(String event, List<String> statIds) {
            this.event = event;
            this.statIds = new ArrayList<>(statIds);
        }
    }

    /**
     * bountySpeciesPool is left empty by defaults(), and normalize() does not fill it.
     */
    public static class SpecializedQuestRotation {
        public boolean enabled = true;
        public int rotationMinutes = 20;
        public int activeQuestCount = 3;
        public boolean bountySpawnNotificationEnabled = true;
        public int bountySpawnNotificationCooldownSeconds = 60;
        public List<String> bountySpeciesPool = new ArrayList<>();
        public List<QuestDefinition> pool = new ArrayList<>();
    }
}
