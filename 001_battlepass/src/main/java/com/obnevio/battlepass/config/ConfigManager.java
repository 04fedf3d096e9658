package com.obnevio.battlepass.config;

import com.obnevio.battlepass.BattlePassMod;
import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.rewards.RewardDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(RewardDefinition.class, new RewardDefinitionAdapter())
            .setPrettyPrinting()
            .create();
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("battlepass");
    private static final Path SETTINGS_PATH = CONFIG_DIR.resolve("settings.json");
    private static final Path QUESTS_PATH = CONFIG_DIR.resolve("quests.json");
    private static final Path REWARDS_PATH = CONFIG_DIR.resolve("rewards.json");
    private static final Path OLD_CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("battlepass.json");
    private static BattlePassConfig config = BattlePassConfig.defaults();

    private ConfigManager() {
    }

    public static BattlePassConfig get() {
        return config;
    }

    public static void load() {
        try {
            Files.createDirectories(CONFIG_DIR);
            BattlePassConfig defaults = BattlePassConfig.defaults();
            defaults.normalize();
            config = defaults;

            // If any of the three split files is missing, all three are rewritten from the old
            // single file or defaults, overwriting split files that did exist.
            if (Files.notExists(SETTINGS_PATH) || Files.notExists(QUESTS_PATH) || Files.notExists(REWARDS_PATH)) {
                BattlePassConfig imported = loadOldConfigOrDefaults(defaults);
                imported.normalize();
                config = imported;
                saveCurrent();
            }

            // readOrDefault writes the fallback when a file is absent, so each of the three files
            // exists after this step.
            SettingsFile settings = readOrDefault(SETTINGS_PATH, SettingsFile.class, SettingsFile.from(config));
            QuestsFile quests = readOrDefault(QUESTS_PATH, QuestsFile.class, QuestsFile.from(config));
            RewardsFile rewards = readOrDefault(REWARDS_PATH, RewardsFile.class, RewardsFile.from(config));

            // A stored cost of exactly 16 is replaced by the default of 32; other values are kept.
            if (settings.premiumUnlockDiamondCost == 16) {
                settings.premiumUnlockDiamondCost = defaults.premiumUnlockDiamondCost;
            }
            config.premiumUnlockDiamondCost = settings.premiumUnlockDiamondCost;
            // Only a single XP value and a count are stored, so every tier gets the same XP, at
            // least 1 and over at least 25 tiers; normalize later sets each to 150 anyway.
            config.xpRequiredPerTier = expandTierXp(settings.xpPerTier, settings.tierCount);
            config.normalQuestXp = settings.normalQuestXp == null ? defaults.normalQuestXp : settings.normalQuestXp;
            config.normalStatTrackers = settings.normalStatTrackers == null ? defaults.normalStatTrackers : settings.normalStatTrackers;
            config.specializedQuests = quests.specializedQuests == null ? defaults.specializedQuests : quests.specializedQuests;
            // A pool without catch_shiny_1 is replaced wholesale by defaults, dropping any custom
            // quests in it.
            if (config.specializedQuests.pool == null || config.specializedQuests.pool.isEmpty() || !hasQuest(config.specializedQuests.pool, "catch_shiny_1")) {
                config.specializedQuests = defaults.specializedQuests;
            } else {
                // Refresh must run before the append, so it only rewrites quests the user already
                // had; appended copies are already default.
                refreshBuiltInQuestDefaults(config.specializedQuests.pool, defaults.specializedQuests.pool);
                appendMissingDefaultQuests(config.specializedQuests.pool, defaults.specializedQuests.pool);
            }
            config.pokemonRewardCommandTemplate = rewards.pokemonRewardCommandTemplate == null ? defaults.pokemonRewardCommandTemplate : rewards.pokemonRewardCommandTemplate;
            // A missing tiers map becomes empty, and normalize then refills tiers 1 to 25 with
            // defaults.
            config.tiers = rewards.tiers == null ? new LinkedHashMap<>() : rewards.tiers;
            config.normalize();

            // Saving after normalize writes the corrected values back to disk on every load.
            saveCurrent();
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to load battlepass config; using defaults", exception);
            config = BattlePassConfig.defaults();
            config.normalize();
        }
    }

    public static void reload() {
        load();
    }

    /**
     * A null parse or an unreadable old file both fall back to the given defaults object.
     */
    private static BattlePassConfig loadOldConfigOrDefaults(BattlePassConfig defaults) {
        if (Files.exists(OLD_CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(OLD_CONFIG_PATH)) {
                BattlePassConfig old = GSON.fromJson(reader, BattlePassConfig.class);
                return old == null ? defaults : old;
            } catch (Exception exception) {
                BattlePassMod.LOGGER.warn("Could not import old battlepass.json; writing split defaults", exception);
            }
        }
        return defaults;
    }

    private static <T> T readOrDefault(Path path, Class<T> type, T fallback) throws IOException {
        if (Files.notExists(path)) {
            write(path, fallback);
            return fallback;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            // An empty file parses to null and is replaced by the fallback, which is not written
            // back here.
            T value = GSON.fromJson(reader, type);
            return value == null ? fallback : value;
        }
    }

    private static void saveCurrent() throws IOException {
        Files.createDirectories(CONFIG_DIR);
        write(SETTINGS_PATH, SettingsFile.from(config));
        write(QUESTS_PATH, QuestsFile.from(config));
        write(REWARDS_PATH, RewardsFile.from(config));
    }

    private static void write(Path path, Object value) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(value, writer);
        }
    }

    private static List<Integer> expandTierXp(int xpPerTier, int tierCount) {
        // The result always has at least 25 entries of at least 1 XP; tierCount 10 with xpPerTier
        // 0 gives 25 entries of 1.
        int tiers = Math.max(25, tierCount);
        int xp = Math.max(1, xpPerTier);
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < tiers; i++) {
            values.add(xp);
        }
        return values;
    }

    private static boolean hasQuest(List<QuestDefinition> quests, String id) {
        if (quests == null) {
            return false;
        }
        for (QuestDefinition quest : quests) {
            if (id.equals(quest.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * catch_random_species_1 always gets target "random" and an empty pool, whatever the file
     * held. For listed ids, type, target and targetPool are reset from the default while display
     * name and reward are kept, except catch_starter_3, which also gets its default name.
     */
    private static void refreshBuiltInQuestDefaults(List<QuestDefinition> quests, List<QuestDefinition> defaults) {
        for (QuestDefinition quest : quests) {
            QuestDefinition defaultQuest = findQuest(defaults, quest.id);
            if ("catch_random_species_1".equals(quest.id)) {
                quest.target = "random";
                quest.targetPool = new ArrayList<>();
            }
            if ("catch_starter_3".equals(quest.id) && defaultQuest != null) {
                quest.displayName = defaultQuest.displayName;
                quest.type = defaultQuest.type;
                quest.target = defaultQuest.target;
                quest.targetPool = new ArrayList<>(defaultQuest.targetPool);
            }
            if (defaultQuest != null && isBuiltInQuestThatNeedsLogicMigration(quest.id)) {
                quest.type = defaultQuest.type;
                quest.target = defaultQuest.target;
                quest.targetPool = new ArrayList<>(defaultQuest.targetPool);
            }
        }
    }

    private static boolean isBuiltInQuestThatNeedsLogicMigration(String id) {
        return "catch_10_night".equals(id)
                || "catch_10_day".equals(id)
                || "catch_8_random_biome".equals(id)
                || "catch_5_random_ball".equals(id)
                || "catch_5_fully_evolved".equals(id)
                || "evolve_5_pokemon".equals(id)
                || "catch_regional_form_1".equals(id)
                || "obtain_master_ball_1".equals(id)
                || "obtain_random_loot_item_1".equals(id)
                || "catch_starter_3".equals(id);
    }

    private static void appendMissingDefaultQuests(List<QuestDefinition> quests, List<QuestDefinition> defaults) {
        for (QuestDefinition defaultQuest : defaults) {
            if (!hasQuest(quests, defaultQuest.id)) {
                // The JSON round trip gives a deep copy, so later edits to the config do not alter
                // the defaults list.
                QuestDefinition copy = GSON.fromJson(GSON.toJson(defaultQuest), QuestDefinition.class);
                quests.add(copy);
            }
        }
    }

    private static QuestDefinition findQuest(List<QuestDefinition> quests, String id) {
        if (quests == null) {
            return null;
        }
        for (QuestDefinition quest : quests) {
            if (id.equals(quest.id)) {
                return quest;
            }
        }
        return null;
    }

    public static String toJson() {
        return GSON.toJson(config);
    }

    public static class SettingsFile {
        public int premiumUnlockDiamondCost = 32;
        public int xpPerTier = 150;
        public int tierCount = 25;
        public BattlePassConfig.NormalQuestXp normalQuestXp = new BattlePassConfig.NormalQuestXp();
        public List<BattlePassConfig.NormalStatTracker> normalStatTrackers = new ArrayList<>();

        public static SettingsFile from(BattlePassConfig config) {
            SettingsFile file = new SettingsFile();
            file.premiumUnlockDiamondCost = config.premiumUnlockDiamondCost;
            // At least 25 is written as tierCount, matching what expandTierXp will read back.
            file.tierCount = Math.max(25, config.xpRequiredPerTier.size());
            // Only the first tier's XP is saved, so differing per-tier values cannot round-trip
            // through this file.
            file.xpPerTier = config.xpRequiredPerTier.isEmpty() ? 150 : config.xpRequiredPerTier.get(0);
            file.normalQuestXp = config.normalQuestXp;
            file.normalStatTrackers = new ArrayList<>(config.normalStatTrackers);
            return file;
        }
    }

    public static class QuestsFile {
        public BattlePassConfig.SpecializedQuestRotation specializedQuests = new BattlePassConfig.SpecializedQuestRotation();

        public static QuestsFile from(BattlePassConfig config) {
            QuestsFile file = new QuestsFile();
            // The rotation object is shared with the live config, not copied.
            file.specializedQuests = config.specializedQuests;
            return file;
        }
    }

    public static class RewardsFile {
        public String pokemonRewardCommandTemplate = "spawnpokemon {species} level={level}";
        public Map<String, BattlePassConfig.TierRewardDefinition> tiers = new LinkedHashMap<>();

        public static RewardsFile from(BattlePassConfig config) {
            RewardsFile file = new RewardsFile();
            file.pokemonRewardCommandTemplate = config.pokemonRewardCommandTemplate;
            file.tiers = new LinkedHashMap<>(config.tiers);
            return file;
        }
    }
}
