/*
 * Turns gameplay events into battle pass progress: the capture, evolution, fishing, trainer-defeat
 * and Pokémon-defeat methods grant configured XP where they apply and advance each matching quest
 * among the bounty manager's active bounties. tick is forwarded to the bounty manager on every
 * call and, every 100 ticks, sets item-collection quests from each online player's inventory
 * count. Progress goes through increment, which adds, or setProgress, which keeps the larger
 * value; both are capped at the quest's required amount, and completeIfReady pays the quest XP
 * once. Two in-memory maps suppress repeat defeat events that arrive within 20 ticks.
 */
package com.obnevio.battlepass.quests;

import com.obnevio.battlepass.BattlePassManager;
import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.data.QuestProgress;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class QuestManager {
    private final BattlePassManager battlePassManager;
    private final BountyManager bountyManager;
    /**
     * Last accepted trainer-defeat game time per player UUID; entries are overwritten but never
     * removed here.
     */
    private final Map<UUID, Long> recentTrainerDefeatTicks = new HashMap<>();
    /**
     * Last seen defeat game time, keyed by player UUID, then ':', then the Pokémon's source id.
     */
    private final Map<String, Long> recentPokemonDefeatTicks = new HashMap<>();
    /**
     * Counts ticks since the last inventory scan and is reset to 0 once it reaches 100.
     */
    private int inventoryScanTicks;
    private int statScanTicks;

    public QuestManager(BattlePassManager battlePassManager, BountyManager bountyManager) {
        this.battlePassManager = battlePassManager;
        this.bountyManager = bountyManager;
    }

    public BountyManager bountyManager() {
        return bountyManager;
    }

    /**
     * Bounties tick on every call, but the inventory scan runs only on the 100th call after each
     * reset, which is every five seconds at the normal 20 ticks per second.
     */
    public void tick(MinecraftServer server) {
        bountyManager.tick(server);
        inventoryScanTicks++;
        if (inventoryScanTicks < 100) {
            return;
        }
        inventoryScanTicks = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            scanInventoryQuests(player);
        }
    }

    /**
     * Turns increases in player statistics into quest progress. Each counter is stored in the
     * player's data under "stat:" plus the configured id. The first reading only records a
     * baseline, later readings award the increase, and a decrease counts as 0. Each tracker awards
     * only the largest increase among its stat ids, not the sum, so if two ids rise by 2 and 3 the
     * tracker awards 3.
     */
    private void scanNormalStats(class_3222 player) {
        BattlePassPlayerData data = battlePassManager.getPlayerData(player);
        BattlePassConfig config = ConfigManager.get();
        boolean changed = false;
        for (BattlePassConfig.NormalStatTracker tracker : config.normalStatTrackers) {
            int maxDelta = 0;
            if (tracker.statIds == null) {
                continue;
            }
            for (String statId : tracker.statIds) {
                class_2960 id = class_2960.method_12829(statId);
                // Ids that fail to parse or are not registered are skipped without touching the
                // stored counter.
                if (id == null || !class_7923.field_41183.method_10250(id)) {
                    continue;
                }
                class_2960 registeredStat = class_7923.field_41183.method_10223(id);
                if (registeredStat == null) {
                    continue;
                }
                int current = player.method_14248().method_15025(class_3468.field_15419.method_14956(registeredStat));
                String key = "stat:" + statId;
                Integer previous = data.normalStatCounters.get(key);
                if (previous == null) {
                    data.normalStatCounters.put(key, current);
                    changed = true;
                    continue;
                }
                int delta = Math.max(0, current - previous);
                data.normalStatCounters.put(key, current);
                // changed is set even when delta is 0, so any readable stat marks the player data
                // dirty.
                changed = true;
                if (delta > maxDelta) {
                    maxDelta = delta;
                }
            }
            if (maxDelta > 0) {
                awardNormalStatDelta(player, tracker.event, maxDelta);
            }
        }
        if (changed) {
            battlePassManager.markDirty(player);
        }
    }

    /**
     * Grants the configured XP multiplied by delta (defeatXp 5 with delta 3 gives 15) and adds
     * delta to every active quest of the matching type, with no target check, unlike the event
     * methods. Any event other than capture, defeat or evolution, null included, grants nothing.
     */
    private void awardNormalStatDelta(class_3222 player, String event, int delta) {
        String normalized = event == null ? "" : event.toLowerCase(Locale.ROOT);
        int xp = switch (normalized) {
            case "capture" -> ConfigManager.get().normalQuestXp.captureXp;
            case "defeat" -> ConfigManager.get().normalQuestXp.defeatXp;
            case "evolution" -> ConfigManager.get().normalQuestXp.evolutionXp;
            default -> 0;
        };
        if (xp > 0) {
            battlePassManager.addXP(player, xp * delta);
        }
        for (QuestDefinition quest : activeQuests()) {
            if (normalized.equals("capture") && quest.type == QuestType.CAPTURE) {
                increment(player, quest, delta);
            } else if (normalized.equals("defeat") && quest.type == QuestType.DEFEAT) {
                increment(player, quest, delta);
            } else if (normalized.equals("evolution") && quest.type == QuestType.EVOLUTION) {
                increment(player, quest, delta);
            }
        }
    }

    /**
     * Builds a context from species and shiny only, passing false and an empty list for its other
     * constructor arguments, then delegates.
     */
    public void onPokemonCaptured(class_3222 player, String species, boolean shiny) {
        onPokemonCaptured(player, new PokemonQuestContext(species, shiny, false, List.of()));
    }

    public void onPokemonCaptured(class_3222 player, PokemonQuestContext pokemon) {
        // Capture XP is granted on every call, whether or not any quest matches.
        battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.captureXp);
        for (QuestDefinition quest : activeQuests()) {
            if (captureQuestMatches(player, quest, pokemon)) {
                increment(player, quest, 1);
            }
        }
    }

    /**
     * species and shiny are not consulted, so every active EVOLUTION quest advances by 1.
     */
    public void onPokemonEvolved(class_3222 player, String species, boolean shiny) {
        battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.evolutionXp);
        for (QuestDefinition quest : activeQuests()) {
            if (quest.type == QuestType.EVOLUTION) {
                increment(player, quest, 1);
            }
        }
    }

    /**
     * Fishing grants no XP of its own; only FISH_POKEMON quests whose target matches the species
     * advance.
     */
    public void onPokemonFished(class_3222 player, PokemonQuestContext pokemon) {
        for (QuestDefinition quest : activeQuests()) {
            if (quest.type == QuestType.FISH_POKEMON && quest.targetMatches(pokemon.species)) {
                increment(player, quest, 1);
            }
        }
    }

    public void onTrainerDefeated(class_3222 player) {
        long now = player.method_51469().method_8510();
        Long last = recentTrainerDefeatTicks.get(player.method_5667());
        // A second trainer defeat within 20 ticks of the last accepted one is ignored. The
        // timestamp moves only when a defeat is accepted, so defeats at ticks 100, 110 and 121
        // count at 100 and 121.
        if (last != null && now - last < 20L) {
            return;
        }
        recentTrainerDefeatTicks.put(player.method_5667(), now);
        for (QuestDefinition quest : activeQuests()) {
            if (quest.type == QuestType.DEFEAT_TRAINER) {
                increment(player, quest, 1);
            }
        }
    }

    public void onPokemonDefeated(class_3222 player, String species, boolean shiny) {
        onPokemonDefeated(player, new PokemonQuestContext(species, shiny, false, List.of()));
    }

    public void onPokemonDefeated(class_3222 player, PokemonQuestContext pokemon) {
        // A duplicate skips both the defeat XP and every quest increment.
        if (isDuplicatePokemonDefeat(player, pokemon)) {
            return;
        }
        battlePassManager.addXP(player, ConfigManager.get().normalQuestXp.defeatXp);
        for (QuestDefinition quest : activeQuests()) {
            if (quest.type == QuestType.DEFEAT && quest.targetMatches(pokemon.species)) {
                increment(player, quest, 1);
            }
            if (quest.type == QuestType.DEFEAT_SPECIES && quest.targetMatches(pokemon.species)) {
                increment(player, quest, 1);
            }
            // The three checks are independent, but each quest has one type, so at most one fires
            // per quest; legendary quests ignore the target.
            if (quest.type == QuestType.DEFEAT_LEGENDARY && pokemon.legendary) {
                increment(player, quest, 1);
            }
        }
    }

    /**
     * Without a non-blank sourceId there is no key, so the event always counts. The stored time is
     * refreshed even for duplicates, so the window slides: for events at ticks 100, 110 and 125
     * only the first counts, because each comes less than 20 ticks after the one before.
     */
    private boolean isDuplicatePokemonDefeat(class_3222 player, PokemonQuestContext pokemon) {
        if (pokemon == null || pokemon.sourceId == null || pokemon.sourceId.isBlank()) {
            return false;
        }
        long now = player.method_51469().method_8510();
        String key = player.method_5667() + ":" + pokemon.sourceId;
        Long last = recentPokemonDefeatTicks.get(key);
        recentPokemonDefeatTicks.put(key, now);
        return last != null && now - last < 20L;
    }

    /**
     * For each OBTAIN_ITEM quest, the target is parsed as an item id and the count of that item in
     * the player's inventory becomes the progress candidate; targets that fail to parse are
     * skipped.
     */
    private void scanInventoryQuests(class_3222 player) {
        for (QuestDefinition quest : activeQuests()) {
            if (quest.type != QuestType.OBTAIN_ITEM) {
                continue;
            }
            class_2960 id = class_2960.method_12829(quest.target);
            if (id == null) {
                continue;
            }
            class_1792 item = class_7923.field_41178.method_10223(id);
            int amount = player.method_31548().method_18861(item);
            setProgress(player, quest, amount);
        }
    }

    /**
     * Adds amount and caps the result at requiredAmount: with 10 required and 8 stored, adding 5
     * gives 10. Completed quests are left untouched.
     */
    private void increment(class_3222 player, QuestDefinition quest, int amount) {
        BattlePassPlayerData data = battlePassManager.getPlayerData(player);
        QuestProgress progress = data.progressFor(quest.id);
        if (progress.completed) {
            return;
        }
        progress.amount = Math.min(quest.requiredAmount, progress.amount + amount);
        completeIfReady(player, data, quest, progress);
    }

    /**
     * Keeps the larger of the stored and scanned amounts, so items later removed from the
     * inventory do not lower progress: stored 5 with 3 held stays 5, while 12 held against 10
     * required becomes 10.
     */
    private void setProgress(class_3222 player, QuestDefinition quest, int amount) {
        BattlePassPlayerData data = battlePassManager.getPlayerData(player);
        QuestProgress progress = data.progressFor(quest.id);
        if (progress.completed) {
            return;
        }
        progress.amount = Math.min(quest.requiredAmount, Math.max(progress.amount, amount));
        completeIfReady(player, data, quest, progress);
    }

    /**
     * The rewarded flag makes sure the quest XP is paid only once. On completion the quest id is
     * recorded and the XP added, and this branch calls neither markDirty nor sync itself. The
     * other branch saves and syncs partial progress on every call, even when the amount did not
     * change.
     */
    private void completeIfReady(class_3222 player, BattlePassPlayerData data, QuestDefinition quest, QuestProgress progress) {
        if (progress.amount >= quest.requiredAmount && !progress.rewarded) {
            progress.completed = true;
            progress.rewarded = true;
            data.completedQuestIds.add(quest.id);
            battlePassManager.addXP(player, quest.xpReward);
        } else {
            battlePassManager.markDirty(player);
            battlePassManager.sync(player);
        }
    }

    private List<QuestDefinition> activeQuests() {
        return bountyManager.activeBounties();
    }

    /**
     * Explicit capture types are checked first. Any other type falls through to keyword matching
     * on the lowercased quest id, in the order starter, night, day, biome, ball, fully evolved,
     * regional. An id containing both "night" and "day" is therefore treated as a night quest, and
     * an id with none of the keywords never matches.
     */
    private boolean captureQuestMatches(class_3222 player, QuestDefinition quest, PokemonQuestContext pokemon) {
        QuestType type = quest.type;
        if (type == QuestType.CAPTURE) {
            return quest.targetMatches(pokemon.species);
        }
        if (type == QuestType.CAPTURE_SPECIES) {
            return quest.targetMatches(pokemon.species);
        }
        if (type == QuestType.CAPTURE_STARTER) {
            return pokemon.starter;
        }
        if (type == QuestType.CAPTURE_TYPE) {
            return pokemon.hasType(quest.target);
        }
        if (type == QuestType.CAPTURE_NIGHT) {
            return isNightQuestTime(player, pokemon);
        }
        if (type == QuestType.CAPTURE_DAY) {
            return isDayQuestTime(player, pokemon);
        }
        if (type == QuestType.CAPTURE_BIOME) {
            return pokemon.matchesBiome(quest.target);
        }
        if (type == QuestType.CAPTURE_POKEBALL) {
            return pokemon.matchesPokeBall(quest.target);
        }
        if (type == QuestType.CAPTURE_FULLY_EVOLVED) {
            return pokemon.fullyEvolved;
        }
        if (type == QuestType.CAPTURE_REGIONAL_FORM) {
            return pokemon.regionalForm;
        }
        if (type == QuestType.CAPTURE_SHINY) {
            return pokemon.shiny;
        }
        if (type == QuestType.CAPTURE_LEGENDARY) {
            return pokemon.legendary;
        }
        String id = normalizedId(quest);
        if (id.contains("starter")) {
            return pokemon.starter;
        }
        if (id.contains("night")) {
            return isNightQuestTime(player, pokemon);
        }
        if (id.contains("day")) {
            return isDayQuestTime(player, pokemon);
        }
        if (id.contains("biome")) {
            return pokemon.matchesBiome(quest.target);
        }
        if (id.contains("ball")) {
            return pokemon.matchesPokeBall(quest.target);
        }
        if (isFullyEvolvedQuest(quest)) {
            return pokemon.fullyEvolved;
        }
        if (id.contains("regional")) {
            return pokemon.regionalForm;
        }
        return false;
    }

    private boolean isNightQuestTime(class_3222 player, PokemonQuestContext pokemon) {
        if (pokemon.night) {
            return true;
        }
        // The context flag wins; otherwise the day time modulo 24000 must lie in 13000 to 23000
        // inclusive, so 37000 gives 13000, which counts as night.
        long time = player.method_37908().method_8532() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    private boolean isDayQuestTime(class_3222 player, PokemonQuestContext pokemon) {
        if (pokemon.day) {
            return true;
        }
        // Day runs from 0 up to but not including 12000, so times from 12000 to 12999 and above
        // 23000 count as neither day nor night unless the context flag says so.
        long time = player.method_37908().method_8532() % 24000L;
        return time >= 0L && time < 12000L;
    }

    private boolean isStarterQuest(QuestDefinition quest) {
        return normalizedId(quest).contains("starter");
    }

    private boolean isFullyEvolvedQuest(QuestDefinition quest) {
        String id = normalizedId(quest);
        return id.contains("fully_evolved") || id.contains("fullyevolved") || id.contains("final_evolution");
    }

    /**
     * Null ids become an empty string, so the keyword checks never see null.
     */
    private String normalizedId(QuestDefinition quest) {
        return quest.id == null ? "" : quest.id.toLowerCase(Locale.ROOT);
    }
}
