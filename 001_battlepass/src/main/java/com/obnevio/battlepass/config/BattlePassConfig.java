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
    public String pokemonRewardCommandTemplate = "spawnpokemon {species} level={level}";
    public List<Integer> xpRequiredPerTier = new ArrayList<>();
    public NormalQuestXp normalQuestXp = new NormalQuestXp();
    public List<NormalStatTracker> normalStatTrackers = new ArrayList<>();
    public Map<String, TierRewardDefinition> tiers = new LinkedHashMap<>();
    public SpecializedQuestRotation specializedQuests = new SpecializedQuestRotation();

    /**
     * The tier count is the length of the XP list, not the size of the tiers map.
     */
    public int maxTier() {
        return xpRequiredPerTier.size();
    }

    /**
     * Sums the XP of the first tier entries, clamping negatives to 0. Asking beyond the list stops
     * at its end, so with 25 tiers of 150, tier 30 gives 3750 like tier 25.
     */
    public int totalXpForTier(int tier) {
        int total = 0;
        for (int i = 0; i < Math.min(tier, xpRequiredPerTier.size()); i++) {
            total += Math.max(0, xpRequiredPerTier.get(i));
        }
        return total;
    }

    /**
     * Returns 0 once currentTier reaches the last tier, which callers can read as nothing left to
     * earn.
     */
    public int xpForNextTier(int currentTier) {
        if (currentTier >= xpRequiredPerTier.size()) {
            return 0;
        }
        return Math.max(0, xpRequiredPerTier.get(currentTier));
    }

    public void normalize() {
        BattlePassConfig defaults = defaults();
        if (normalQuestXp == null) {
            normalQuestXp = defaults.normalQuestXp;
        }
        // An empty tracker list counts as missing and is replaced by the default trackers.
        if (normalStatTrackers == null || normalStatTrackers.isEmpty()) {
            normalStatTrackers = defaults.normalStatTrackers;
        }
        if (specializedQuests == null) {
            specializedQuests = defaults.specializedQuests;
        }
        // An empty pool is treated like a missing one, so a rotation can never be left with
        // nothing to draw from.
        if (specializedQuests.pool == null || specializedQuests.pool.isEmpty()) {
            specializedQuests.pool = defaults.specializedQuests.pool;
        }
        // A rotation of exactly 1440 minutes is replaced by the default of 20; any other value is
        // kept as configured.
        if (specializedQuests.rotationMinutes == 1440) {
            specializedQuests.rotationMinutes = defaults.specializedQuests.rotationMinutes;
        }
        // normalize always leaves at least 25 tiers; a longer list is kept at its length.
        while (xpRequiredPerTier.size() < 25) {
            xpRequiredPerTier.add(150);
        }
        // Every tier is then forced to 150 XP, so any per-tier value read from JSON is discarded
        // here; only the list length survives.
        for (int i = 0; i < xpRequiredPerTier.size(); i++) {
            xpRequiredPerTier.set(i, 150);
        }
        // Only tiers 1 to 25 get a default reward; keys already present are left untouched, and
        // tiers above 25 are not filled.
        for (int tier = 1; tier <= 25; tier++) {
            String tierKey = Integer.toString(tier);
            if (!tiers.containsKey(tierKey)) {
                tiers.put(tierKey, defaultTier(tier));
            }
        }
    }

    /**
     * Builds a fresh config each call, so callers may mutate the result without affecting later
     * defaults.
     */
    public static BattlePassConfig defaults() {
        BattlePassConfig config = new BattlePassConfig();
        for (int tier = 1; tier <= 25; tier++) {
            config.xpRequiredPerTier.add(150);
            config.tiers.put(Integer.toString(tier), defaultTier(tier));
        }
        config.normalQuestXp.captureXp = 10;
        config.normalQuestXp.evolutionXp = 50;
        config.normalQuestXp.defeatXp = 8;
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
        config.specializedQuests.enabled = true;
        config.specializedQuests.rotationMinutes = 20;
        config.specializedQuests.activeQuestCount = 3;
        addDefaultSpecializedQuests(config);
        return config;
    }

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
        // The biome quest was just appended, so the last index points at it; this must stay
        // directly after its add.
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
        // Adds one quest per type, e.g. "fire" gives id catch_5_fire and name "Catch 5 Fire-type
        // Pokemon".
        for (String type : List.of("normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")) {
            config.specializedQuests.pool.add(new QuestDefinition("catch_5_" + type, "Catch 5 " + capitalize(type) + "-type Pokemon", QuestType.CAPTURE_TYPE, type, 5, 300));
        }
    }

    private static String capitalize(String value) {
        // Null or blank input yields an empty string instead of throwing on substring.
        return value == null || value.isBlank() ? "" : value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    private static ArrayList<String> starterPokemon() {
        return new ArrayList<>(List.of(
                "bulbasaur", "charmander", "squirtle", "chikorita", "cyndaquil", "totodile", "treecko",
                "torchic", "mudkip", "turtwig", "chimchar", "piplup", "snivy", "tepig", "oshawott",
                "chespin", "fennekin", "froakie", "rowlet", "litten", "popplio", "grookey", "scorbunny",
                "sobble", "sprigatito", "fuecoco", "quaxly", "pikachu", "eevee"
        ));
    }

    private static ArrayList<String> biomePool() {
        return new ArrayList<>(List.of(
                "minecraft:plains", "minecraft:forest", "minecraft:birch_forest", "minecraft:dark_forest",
                "minecraft:taiga", "minecraft:snowy_taiga", "minecraft:desert", "minecraft:savanna",
                "minecraft:jungle", "minecraft:swamp", "minecraft:mangrove_swamp", "minecraft:badlands",
                "minecraft:meadow", "minecraft:cherry_grove", "minecraft:snowy_plains", "minecraft:beach",
                "minecraft:ocean", "minecraft:river", "minecraft:stony_shore", "minecraft:windswept_hills"
        ));
    }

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
     * Every fifth tier gives diamonds and a premium eevee; tier 10 gives 2 diamonds and a level 15
     * eevee. Other tiers give 4+tier bottles and 1+tier/4 golden apples, so tier 7 gives 11
     * bottles and 2 apples.
     */
    private static TierRewardDefinition defaultTier(int tier) {
        TierRewardDefinition definition = new TierRewardDefinition();
        if (tier % 5 == 0) {
            definition.freeRewards.add(RewardDefinition.item("minecraft:diamond", Math.max(1, tier / 5)));
            definition.premiumRewards.add(RewardDefinition.pokemon("eevee", 5 + tier, false));
        } else {
            definition.freeRewards.add(RewardDefinition.item("minecraft:experience_bottle", 4 + tier));
            definition.premiumRewards.add(RewardDefinition.item("minecraft:golden_apple", 1 + tier / 4));
        }
        return definition;
    }

    public static class NormalQuestXp {
        public int captureXp = 10;
        public int evolutionXp = 50;
        public int defeatXp = 8;
    }

    public static class NormalStatTracker {
        public String event = "capture";
        public List<String> statIds = new ArrayList<>();

        public NormalStatTracker() {
        }

        /**
         * The list is copied, so the caller's immutable List.of can be handed in while the tracker
         * list stays mutable for JSON loading.
         */
        public NormalStatTracker(String event, List<String> statIds) {
            this.event = event;
            this.statIds = new ArrayList<>(statIds);
        }
    }

    public static class TierRewardDefinition {
        public List<RewardDefinition> freeRewards = new ArrayList<>();
        public List<RewardDefinition> premiumRewards = new ArrayList<>();
    }

    public static class SpecializedQuestRotation {
        public boolean enabled = true;
        public int rotationMinutes = 20;
        public int activeQuestCount = 3;
        public List<QuestDefinition> pool = new ArrayList<>();
    }
}
