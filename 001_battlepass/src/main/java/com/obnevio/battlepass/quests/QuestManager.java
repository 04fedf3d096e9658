package com.obnevio.battlepass.quests;

import com.obnevio.battlepass.BattlePassManager;
import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.data.QuestProgress;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Routes game events and periodic scans into quest progress and battle pass XP; every quest it
 * touches comes from the bounty manager's active bounties.
 */
public class QuestManager {
    private final BattlePassManager battlePassManager;
    private final BountyManager bountyManager;
    private int inventoryScanTicks;
    private int statScanTicks;

    public QuestManager(BattlePassManager battlePassManager, BountyManager bountyManager) {
        this.battlePassManager = battlePassManager;
        this.bountyManager = bountyManager;
    }

    public void tick(MinecraftServer server) {
        this.bountyManager.tick(server);
        this.inventoryScanTicks++;
        // Inventory quests are rescanned every 100 server ticks rather than every tick; the
        // counter resets so the scan repeats on that interval.
        if (this.inventoryScanTicks >= 100) {
            this.inventoryScanTicks = 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                this.scanInventoryQuests(player);
            }
        }
    }

    private void scanNormalStats(class_3222 player) {
        BattlePassPlayerData data = this.battlePassManager.getPlayerData(player);
        BattlePassConfig config = ConfigManager.get();
        boolean changed = false;
        for (BattlePassConfig.NormalStatTracker tracker : config.normalStatTrackers) {
            int maxDelta = 0;
            if (tracker.statIds == null) continue;
            for (String statId : tracker.statIds) {
                class_2960 custom;
                class_2960 id = class_2960.method_12829(statId);
                // Stat ids that fail to parse or are not registered are skipped, so a bad entry in
                // the tracker config never throws.
                if (id == null || !class_7923.field_41183.method_10250(id) || (custom = (class_2960)class_7923.field_41183.method_10223(id)) == null) continue;
                int current = player.method_14248().method_15025(class_3468.field_15419.method_14956(custom));
                String key = "stat:" + statId;
                Integer previous = data.normalStatCounters.get(key);
                // The first sighting of a stat only records a baseline; awarding it would grant
                // the player's whole lifetime total at once.
                if (previous == null) {
                    data.normalStatCounters.put(key, current);
                    changed = true;
                    continue;
                }
                // Clamped at zero so a stat that drops below the stored counter grants nothing and
                // just rebaselines.
                int delta = Math.max(0, current - previous);
                data.normalStatCounters.put(key, current);
                changed = true;
                // A tracker awards only the largest delta among its stat ids, not their sum, so
                // ids that count the same thing are not credited twice.
                if (delta <= maxDelta) continue;
                maxDelta = delta;
            }
            if (maxDelta <= 0) continue;
            this.awardNormalStatDelta(player, tracker.event, maxDelta);
        }
        if (changed) {
            this.battlePassManager.markDirty(player);
        }
    }

    private void awardNormalStatDelta(class_3222 player, String event, int delta) {
        String normalized = event == null ? "" : event.toLowerCase(Locale.ROOT);
        // Unknown or null events give no XP but still fall through to quest matching, which then
        // matches nothing.
        int captureXp = switch (normalized) {
            case "capture" -> ConfigManager.get().normalQuestXp.captureXp;
            case "evolution" -> ConfigManager.get().normalQuestXp.evolutionXp;
            case "defeat" -> ConfigManager.get().normalQuestXp.defeatXp;
            default -> 0;
        };
        // XP scales with the delta: with captureXp 10 and a delta of 3, the player gets 30.
        if (captureXp > 0) {
            this.battlePassManager.addXP(player, captureXp * delta);
        }
        for (QuestDefinition quest : this.activeQuests()) {
            if (!(normalized.equals("capture") && quest.type == QuestType.CAPTURE || normalized.equals("defeat") && quest.type == QuestType.DEFEAT || normalized.equals("evolution") && quest.type == QuestType.EVOLUTION)) continue;
            this.increment(player, quest, delta);
        }
    }

    public void onPokemonCaptured(class_3222 player, String species, boolean shiny) {
        this.onPokemonCaptured(player, new PokemonQuestContext(species, shiny, false, List.of()));
    }

    public void onPokemonCaptured(class_3222 player, PokemonQuestContext pokemon) {
        this.battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.captureXp);
        for (QuestDefinition quest : this.activeQuests()) {
            if (!this.captureQuestMatches(player, quest, pokemon)) continue;
            this.increment(player, quest, 1);
        }
    }

    public void onPokemonEvolved(class_3222 player, String species, boolean shiny) {
        this.battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.evolutionXp);
        for (QuestDefinition quest : this.activeQuests()) {
            if (quest.type != QuestType.EVOLUTION) continue;
            this.increment(player, quest, 1);
        }
    }

    public void onPokemonDefeated(class_3222 player, String species, boolean shiny) {
        this.onPokemonDefeated(player, new PokemonQuestContext(species, shiny, false, List.of()));
    }

    public void onPokemonDefeated(class_3222 player, PokemonQuestContext pokemon) {
        this.battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.defeatXp);
        for (QuestDefinition quest : this.activeQuests()) {
            // These checks are independent, so one defeat can advance several quests of different
            // types in the same pass.
            if (quest.type == QuestType.DEFEAT && quest.targetMatches(pokemon.species)) {
                this.increment(player, quest, 1);
            }
            if (quest.type == QuestType.DEFEAT_SPECIES && quest.targetMatches(pokemon.species)) {
                this.increment(player, quest, 1);
            }
            if (quest.type != QuestType.DEFEAT_LEGENDARY || !pokemon.legendary) continue;
            this.increment(player, quest, 1);
        }
    }

    private void scanInventoryQuests(class_3222 player) {
        for (QuestDefinition quest : this.activeQuests()) {
            if (quest.type != QuestType.OBTAIN_ITEM) continue;
            class_2960 id = class_2960.method_12829(quest.target);
            if (id == null) continue;
            class_1792 item = (class_1792)class_7923.field_41178.method_10223(id);
            // Progress mirrors the count currently held; setProgress never lowers it, so dropping
            // items later does not undo progress.
            int amount = player.method_31548().method_18861(item);
            this.setProgress(player, quest, amount);
        }
    }

    private void increment(class_3222 player, QuestDefinition quest, int amount) {
        BattlePassPlayerData data = this.battlePassManager.getPlayerData(player);
        QuestProgress progress = data.progressFor(quest.id);
        // Completed quests are frozen; further events neither change the amount nor re-award XP.
        if (progress.completed) {
            return;
        }
        // Capped at requiredAmount so progress never overshoots the goal.
        progress.amount = Math.min(quest.requiredAmount, progress.amount + amount);
        this.completeIfReady(player, data, quest, progress);
    }

    private void setProgress(class_3222 player, QuestDefinition quest, int amount) {
        BattlePassPlayerData data = this.battlePassManager.getPlayerData(player);
        QuestProgress progress = data.progressFor(quest.id);
        if (progress.completed) {
            return;
        }
        progress.amount = Math.min(quest.requiredAmount, Math.max(progress.amount, amount));
        this.completeIfReady(player, data, quest, progress);
    }

    private void completeIfReady(class_3222 player, BattlePassPlayerData data, QuestDefinition quest, QuestProgress progress) {
        // The rewarded flag guards against paying quest XP twice; only the non-completing path
        // marks dirty and syncs here, leaving the completing path to addXP.
        if (progress.amount >= quest.requiredAmount && !progress.rewarded) {
            progress.completed = true;
            progress.rewarded = true;
            data.completedQuestIds.add(quest.id);
            this.battlePassManager.addXP(player, quest.xpReward);
        } else {
            this.battlePassManager.markDirty(player);
            this.battlePassManager.sync(player);
        }
    }

    private List<QuestDefinition> activeQuests() {
        return this.bountyManager.activeBounties();
    }

    private boolean captureQuestMatches(class_3222 player, QuestDefinition quest, PokemonQuestContext pokemon) {
        QuestType questType = quest.type;
        if (questType == QuestType.CAPTURE) {
            return quest.targetMatches(pokemon.species);
        }
        if (questType == QuestType.CAPTURE_SPECIES) {
            return quest.targetMatches(pokemon.species);
        }
        if (questType == QuestType.CAPTURE_STARTER) {
            return pokemon.starter;
        }
        if (questType == QuestType.CAPTURE_TYPE) {
            return pokemon.hasType(quest.target);
        }
        if (questType == QuestType.CAPTURE_NIGHT) {
            return this.isNightQuestTime(player, pokemon);
        }
        if (questType == QuestType.CAPTURE_DAY) {
            return this.isDayQuestTime(player, pokemon);
        }
        if (questType == QuestType.CAPTURE_BIOME) {
            return pokemon.matchesBiome(quest.target);
        }
        if (questType == QuestType.CAPTURE_POKEBALL) {
            return pokemon.matchesPokeBall(quest.target);
        }
        if (questType == QuestType.CAPTURE_FULLY_EVOLVED) {
            return pokemon.fullyEvolved;
        }
        if (questType == QuestType.CAPTURE_REGIONAL_FORM) {
            return pokemon.regionalForm;
        }
        if (questType == QuestType.CAPTURE_SHINY) {
            return pokemon.shiny;
        }
        if (questType == QuestType.CAPTURE_LEGENDARY) {
            return pokemon.legendary;
        }

        // Fall back to keywords in the quest id.
        String id = this.normalizedId(quest);
        if (id.contains("starter")) {
            return pokemon.starter;
        }
        if (id.contains("night")) {
            return this.isNightQuestTime(player, pokemon);
        }
        if (id.contains("day")) {
            return this.isDayQuestTime(player, pokemon);
        }
        if (id.contains("biome")) {
            return pokemon.matchesBiome(quest.target);
        }
        if (id.contains("ball")) {
            return pokemon.matchesPokeBall(quest.target);
        }
        if (this.isFullyEvolvedQuest(quest)) {
            return pokemon.fullyEvolved;
        }
        if (id.contains("regional")) {
            return pokemon.regionalForm;
        }
        return false;
    }

    private boolean isNightQuestTime(class_3222 player, PokemonQuestContext pokemon) {
        // A context flag wins over world time, so the caller can force the result.
        if (pokemon.night) {
            return true;
        }
        // Time of day within a 24000-tick day; for example 37000 becomes 13000, which counts as
        // night.
        long time = player.method_37908().method_8532() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    private boolean isDayQuestTime(class_3222 player, PokemonQuestContext pokemon) {
        if (pokemon.day) {
            return true;
        }
        long time = player.method_37908().method_8532() % 24000L;
        // Ticks 12000 up to 13000 and after 23000 count as neither day nor night.
        return time >= 0L && time < 12000L;
    }

    private boolean isStarterQuest(QuestDefinition quest) {
        return this.normalizedId(quest).contains("starter");
    }

    private boolean isFullyEvolvedQuest(QuestDefinition quest) {
        String id = this.normalizedId(quest);
        return id.contains("fully_evolved") || id.contains("fullyevolved") || id.contains("final_evolution");
    }

    private String normalizedId(QuestDefinition quest) {
        return quest.id == null ? "" : quest.id.toLowerCase(Locale.ROOT);
    }
}
