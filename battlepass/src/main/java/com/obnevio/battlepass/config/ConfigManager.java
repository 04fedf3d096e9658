/*
 * Loads, migrates and saves the battle pass configuration as three JSON files (settings, quests,
 * rewards) and holds the active BattlePassConfig in a static field that get() returns. load()
 * first copies files from an older directory, imports an older single-file config if any split
 * file is missing, then reads each file and merges it with normalized defaults. It then patches
 * built-in quests, normalizes the result and rewrites all three files. If anything in load()
 * throws, the active config falls back to normalized defaults and nothing is written.
 */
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
	/**
	 * The custom adapter controls how RewardDefinition values are read and written. Pretty
	 * printing keeps the saved files readable.
	 */
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(RewardDefinition.class, new RewardDefinitionAdapter())
			.setPrettyPrinting()
			.create();
	private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("Cobblemon-Trainer-Pass");
	private static final Path OLD_CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("battlepass");
	private static final Path SETTINGS_PATH = CONFIG_DIR.resolve("settings.json");
	private static final Path QUESTS_PATH = CONFIG_DIR.resolve("quests.json");
	private static final Path REWARDS_PATH = CONFIG_DIR.resolve("rewards.json");
	private static final Path OLD_CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("battlepass.json");
	/**
	 * Until load() runs, this is an un-normalized defaults() instance.
	 */
	private static BattlePassConfig config = BattlePassConfig.defaults();

	private ConfigManager() {
	}

	public static BattlePassConfig get() {
		return config;
	}

	public static void load() {
		try {
			Files.createDirectories(CONFIG_DIR);
			migrateOldConfigDirectory();

			// The normalized defaults supply missing sections later in this method. config gets
			// its own separate instance, so the two never share objects.
			BattlePassConfig defaults = BattlePassConfig.defaults();
			defaults.normalize();
			config = BattlePassConfig.defaults();

			// If even one file is missing, all three are rewritten from the imported config, which
			// overwrites the files that did exist.
			if (Files.notExists(SETTINGS_PATH) || Files.notExists(QUESTS_PATH) || Files.notExists(REWARDS_PATH)) {
				BattlePassConfig imported = loadOldConfigOrDefaults(defaults);
				imported.normalize();
				config = imported;
				saveCurrent();
			}

			SettingsFile settings = readOrDefault(SETTINGS_PATH, SettingsFile.class, SettingsFile.from(config));
			QuestsFile quests = readOrDefault(QUESTS_PATH, QuestsFile.class, QuestsFile.from(config));
			RewardsFile rewards = readOrDefault(REWARDS_PATH, RewardsFile.class, RewardsFile.from(config));

			// A stored cost of exactly 16 is replaced with the default cost, and the new value is
			// saved at the end of load().
			if (settings.premiumUnlockDiamondCost == 16) {
				settings.premiumUnlockDiamondCost = defaults.premiumUnlockDiamondCost;
			}

			config.premiumUnlockDiamondCost = settings.premiumUnlockDiamondCost;
			config.premiumEnabled = settings.premiumEnabled;
			config.xpRequiredPerTier = expandTierXp(settings.xpPerTier, settings.tierCount);
			config.normalQuestXp = settings.normalQuestXp == null ? defaults.normalQuestXp : settings.normalQuestXp;
			config.normalStatTrackers = settings.normalStatTrackers == null ? defaults.normalStatTrackers : settings.normalStatTrackers;
			config.specializedQuests = quests.specializedQuests == null ? defaults.specializedQuests : quests.specializedQuests;
			// A pool without "catch_shiny_1" replaces the whole rotation with the defaults,
			// including rotationMinutes and activeQuestCount.
			if (config.specializedQuests.pool == null
					|| config.specializedQuests.pool.isEmpty()
					|| !hasQuest(config.specializedQuests.pool, "catch_shiny_1")) {
				config.specializedQuests = defaults.specializedQuests;
			} else {
				// Refreshing comes first, so only quests that were already present get migrated.
				// The fish and trainer quests appended afterwards are fresh copies.
				refreshBuiltInQuestDefaults(config.specializedQuests.pool, defaults.specializedQuests.pool);
				appendMissingDefaultQuests(config.specializedQuests.pool, defaults.specializedQuests.pool);
			}
			config.pokemonRewardCommandTemplate = rewards.pokemonRewardCommandTemplate == null
					? defaults.pokemonRewardCommandTemplate
					: rewards.pokemonRewardCommandTemplate;
			// An empty map is enough here, because normalize() below regenerates each tier from 1
			// to maxTier().
			config.tiers = rewards.tiers == null ? new LinkedHashMap<>() : rewards.tiers;
			config.normalize();
			// Writing back saves the migrated and normalized values, so the next load reads them
			// unchanged.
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
	 * Returns the passed defaults object when the old file is absent, parses to null or fails to
	 * parse. Only a parse failure is logged.
	 */
	private static BattlePassConfig loadOldConfigOrDefaults(BattlePassConfig defaults) {
		if (!Files.exists(OLD_CONFIG_PATH)) {
			return defaults;
		}
		try (Reader reader = Files.newBufferedReader(OLD_CONFIG_PATH)) {
			BattlePassConfig old = GSON.fromJson(reader, BattlePassConfig.class);
			return old == null ? defaults : old;
		} catch (Exception exception) {
			BattlePassMod.LOGGER.warn("Could not import old battlepass.json; writing split defaults", exception);
			return defaults;
		}
	}

	/**
	 * Copies only files that do not exist yet in the new directory. The old directory is left as
	 * it is.
	 */
	private static void migrateOldConfigDirectory() throws IOException {
		if (Files.notExists(OLD_CONFIG_DIR) || OLD_CONFIG_DIR.equals(CONFIG_DIR)) {
			return;
		}
		copyIfMissing(OLD_CONFIG_DIR.resolve("settings.json"), SETTINGS_PATH);
		copyIfMissing(OLD_CONFIG_DIR.resolve("quests.json"), QUESTS_PATH);
		copyIfMissing(OLD_CONFIG_DIR.resolve("rewards.json"), REWARDS_PATH);
	}

	/**
	 * The notExists check matters because Files.copy without options throws if the target already
	 * exists.
	 */
	private static void copyIfMissing(Path source, Path target) throws IOException {
		if (Files.exists(source) && Files.notExists(target)) {
			Files.copy(source, target);
		}
	}

	/**
	 * A missing file is written with the fallback. A file that parses to null returns the fallback
	 * without writing here. A JSON syntax error throws and reaches the catch in load().
	 */
	private static <T> T readOrDefault(Path path, Class<T> type, T fallback) throws IOException {
		if (Files.notExists(path)) {
			write(path, fallback);
			return fallback;
		}
		try (Reader reader = Files.newBufferedReader(path)) {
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

	/**
	 * For example, xpPerTier 0 and tierCount 0 give [1], and 150 and 3 give [150, 150, 150].
	 */
	private static List<Integer> expandTierXp(int xpPerTier, int tierCount) {
		int tiers = Math.max(1, tierCount);
		int xp = Math.max(1, xpPerTier);
		List<Integer> values = new java.util.ArrayList<>();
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
	 * "catch_random_species_1" is reset even when no default exists for it. "catch_starter_3" is
	 * updated by both blocks below: the first also copies its display name, and the second copies
	 * type, target and pool again.
	 */
	private static void refreshBuiltInQuestDefaults(List<QuestDefinition> quests, List<QuestDefinition> defaults) {
		for (QuestDefinition quest : quests) {
			QuestDefinition defaultQuest = findQuest(defaults, quest.id);
			if ("catch_random_species_1".equals(quest.id)) {
				quest.target = "random";
				quest.targetPool = new java.util.ArrayList<>();
			}
			if ("catch_starter_3".equals(quest.id) && defaultQuest != null) {
				quest.displayName = defaultQuest.displayName;
				quest.type = defaultQuest.type;
				quest.target = defaultQuest.target;
				// The pool is copied so the loaded quest never shares a list with the defaults.
				quest.targetPool = new java.util.ArrayList<>(defaultQuest.targetPool);
			}
			if (defaultQuest != null && isBuiltInQuestThatNeedsLogicMigration(quest.id)) {
				quest.type = defaultQuest.type;
				quest.target = defaultQuest.target;
				quest.targetPool = new java.util.ArrayList<>(defaultQuest.targetPool);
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

	/**
	 * Only the five ids in shouldAppendToExistingConfig are added when missing. The Gson round
	 * trip makes a deep copy, so the stored quest is independent of the defaults object.
	 */
	private static void appendMissingDefaultQuests(List<QuestDefinition> quests, List<QuestDefinition> defaults) {
		for (QuestDefinition defaultQuest : defaults) {
			if (shouldAppendToExistingConfig(defaultQuest.id) && !hasQuest(quests, defaultQuest.id)) {
				QuestDefinition copy = GSON.fromJson(GSON.toJson(defaultQuest), QuestDefinition.class);
				quests.add(copy);
			}
		}
	}

	private static boolean shouldAppendToExistingConfig(String id) {
		return "fish_5_pokemon".equals(id)
				|| "fish_10_pokemon".equals(id)
				|| "defeat_trainer_1".equals(id)
				|| "defeat_trainer_3".equals(id)
				|| "defeat_trainer_5".equals(id);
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

	/**
	 * Serializes the whole in-memory config as a single document, not as the three split files.
	 */
	public static String toJson() {
		return GSON.toJson(config);
	}

	public static class SettingsFile {
		public int premiumUnlockDiamondCost = 32;
		public boolean premiumEnabled = true;
		public int xpPerTier = 150;
		public int tierCount = 100;
		public BattlePassConfig.NormalQuestXp normalQuestXp = new BattlePassConfig.NormalQuestXp();
		public List<BattlePassConfig.NormalStatTracker> normalStatTrackers = new java.util.ArrayList<>();

		public static SettingsFile from(BattlePassConfig config) {
			SettingsFile file = new SettingsFile();
			file.premiumUnlockDiamondCost = config.premiumUnlockDiamondCost;
			file.premiumEnabled = config.premiumEnabled;
			file.tierCount = Math.max(1, config.xpRequiredPerTier.size());
			// Only the first step and the count are stored, so a list such as [100, 200] saves as
			// xpPerTier 100, tierCount 2 and reloads as [100, 100].
			file.xpPerTier = config.xpRequiredPerTier.isEmpty() ? 150 : config.xpRequiredPerTier.get(0);
			// Shares the same object with the config instead of copying it.
			file.normalQuestXp = config.normalQuestXp;
			file.normalStatTrackers = new java.util.ArrayList<>(config.normalStatTrackers);
			return file;
		}
	}

	public static class QuestsFile {
		public BattlePassConfig.SpecializedQuestRotation specializedQuests = new BattlePassConfig.SpecializedQuestRotation();

		public static QuestsFile from(BattlePassConfig config) {
			QuestsFile file = new QuestsFile();
			// The rotation object, including its quest pool, is shared with the config.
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
			// The map is copied but the tier definitions inside it are shared.
			file.tiers = new LinkedHashMap<>(config.tiers);
			return file;
		}
	}
}
