/*
 * Keeps a rotating set of specialized quests, both in memory and in the persisted BattlePassState.
 * tick() first converts any wall-clock deadline into a tick count. It then reloads the quests from
 * the state's stored JSON when memory is empty, counts bountyTicksRemaining down, and calls
 * rotate() when the timer runs out or no quests are active. rotate() takes the species-bounty
 * template if the pool has one, adds a shuffled share of the rest, gives each quest a concrete
 * target and an id unique to that rotation, and writes them back to state. Trainer quests are
 * dropped unless both trainer mods are loaded.
 */
package com.obnevio.battlepass.quests;

import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.server.MinecraftServer;

public class BountyManager {
    /**
     * Used both to deep-copy pool templates and to serialize quests into state.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private final Random random = new Random();
    /**
     * After a restart this stays empty until tick reloads it from state.activeBountyData.
     */
    private List<QuestDefinition> activeSpecializedQuests = new ArrayList<>();

    public List<QuestDefinition> activeBounties() {
        return activeSpecializedQuests;
    }

    /**
     * Matches by prefix because materializeQuest appends _target_seed to the id. Returns "" when
     * there is no bounty or its target is still "random".
     */
    public String activeBountySpecies() {
        for (QuestDefinition quest : activeSpecializedQuests) {
            if (quest.id != null && quest.id.startsWith("catch_random_species_1")) {
                String target = QuestDefinition.normalize(quest.target);
                return target.equals("random") ? "" : target;
            }
        }
        return "";
    }

    public long nextRotationTime(MinecraftServer server) {
        return BattlePassState.get(server).nextBountyRotationTime;
    }

    public long minutesRemaining(MinecraftServer server) {
        BattlePassState state = BattlePassState.get(server);
        // Rounds ticks up to whole minutes at 1200 ticks per minute; e.g. 1201 gives 2, 1200 gives
        // 1, 0 gives 0.
        return Math.max(0L, (state.bountyTicksRemaining + 1199L) / 1200L);
    }

    public void tick(MinecraftServer server) {
        BattlePassConfig config = ConfigManager.get();
        // Only the in-memory list is cleared. Stored state is left alone, so re-enabling with time
        // left reloads the same quests.
        if (!config.specializedQuests.enabled) {
            activeSpecializedQuests = List.of();
            return;
        }
        BattlePassState state = BattlePassState.get(server);
        // Runs first so that the checks below read a tick count rather than a leftover deadline.
        migrateWallClockTimerIfNeeded(state);
        // Reloads only when memory is empty and a stored set still has time left. An unreadable
        // set falls back to empty, which triggers a rotation below.
        if (activeSpecializedQuests.isEmpty() && !state.activeBountyData.isEmpty() && state.bountyTicksRemaining > 0L) {
            try {
                activeSpecializedQuests = filterAvailableQuests(readQuests(state.activeBountyData));
            } catch (Exception ignored) {
                activeSpecializedQuests = List.of();
            }
        }
        // Also rotates when filtering left nothing, e.g. a stored set of only trainer quests
        // without the trainer mods. That tick does not decrement.
        if (state.bountyTicksRemaining <= 0L || activeSpecializedQuests.isEmpty()) {
            rotate(state, config);
            return;
        }
        state.bountyTicksRemaining--;
        // method_80 is called once every 1200 ticks of countdown, not on every tick.
        if (state.bountyTicksRemaining % 1200L == 0L) {
            state.method_80();
        }
    }

    /**
     * Discards the current set and restarts the timer regardless of how much time is left.
     */
    public void forceReload(MinecraftServer server) {
        BattlePassState state = BattlePassState.get(server);
        rotate(state, ConfigManager.get());
    }

    private void rotate(BattlePassState state, BattlePassConfig config) {
        List<QuestDefinition> available = filterAvailableQuests(new ArrayList<>(config.specializedQuests.pool));
        List<QuestDefinition> selected = new ArrayList<>();
        // Every quest selected in this rotation gets this same value appended to its id, so ids
        // from different rotations differ.
        long seed = System.currentTimeMillis();
        QuestDefinition bountyTemplate = null;
        for (QuestDefinition quest : available) {
            if ("catch_random_species_1".equals(quest.id)) {
                bountyTemplate = quest;
                break;
            }
        }
        // The bounty template is removed before the count is taken, so it never uses up one of the
        // activeQuestCount slots.
        if (bountyTemplate != null) {
            selected.add(materializeQuest(bountyTemplate, seed));
            available.removeIf(quest -> "catch_random_species_1".equals(quest.id));
        }
        Collections.shuffle(available, random);
        // Clamped to the range 0 to the available size; e.g. a count of 3 with 2 quests left picks
        // 2, and a negative count picks none.
        int count = Math.max(0, Math.min(config.specializedQuests.activeQuestCount, available.size()));
        for (int i = 0; i < count; i++) {
            selected.add(materializeQuest(available.get(i), seed));
        }
        activeSpecializedQuests = filterAvailableQuests(selected);
        state.activeBountyData = writeQuests(selected);
        // A rotationMinutes value below 1 counts as 1; e.g. 30 gives 30*20*60 = 36000 ticks.
        // Zeroing nextBountyRotationTime keeps the wall-clock migration from running for this set.
        state.bountyTicksRemaining = Math.max(1, config.specializedQuests.rotationMinutes) * 20L * 60L;
        state.nextBountyRotationTime = 0L;
        state.method_80();
    }

    /**
     * Converts a millisecond deadline into ticks at 50 ms per tick, rounding up; e.g. 101 ms left
     * gives 3 ticks. A deadline already passed yields 0 ticks, so tick then rotates.
     */
    private void migrateWallClockTimerIfNeeded(BattlePassState state) {
        if (state.bountyTicksRemaining > 0L || state.nextBountyRotationTime <= 0L) {
            return;
        }
        long remainingMs = Math.max(0L, state.nextBountyRotationTime - System.currentTimeMillis());
        state.bountyTicksRemaining = (remainingMs + 49L) / 50L;
        state.nextBountyRotationTime = 0L;
        state.method_80();
    }

    private QuestDefinition materializeQuest(QuestDefinition source, long seed) {
        // Round-trips through JSON to get an independent copy, so changing target, displayName and
        // id never alters the pool template.
        QuestDefinition quest = GSON.fromJson(GSON.toJson(source), QuestDefinition.class);
        // A non-empty targetPool wins. Otherwise only a CAPTURE_SPECIES quest targeting "random"
        // gets a species, and if none is found its target stays "random".
        if (quest.targetPool != null && !quest.targetPool.isEmpty()) {
            quest.target = quest.targetPool.get(random.nextInt(quest.targetPool.size()));
            quest.displayName = quest.displayName + " (" + prettyTargetName(quest.target) + ")";
        } else if (quest.type == QuestType.CAPTURE_SPECIES && QuestDefinition.normalize(quest.target).equals("random")) {
            String species = randomBountySpecies();
            if (!species.isBlank()) {
                quest.target = species;
                quest.displayName = quest.displayName + " (" + prettySpeciesName(species) + ")";
            }
        }
        // E.g. catch_random_species_1, target pikachu, seed 1700 gives
        // catch_random_species_1_pikachu_1700.
        quest.id = quest.id + "_" + quest.target + "_" + seed;
        return quest;
    }

    /**
     * Uses reflection, so the species class is needed only at run time. Any failure, including
     * that class being absent, yields "".
     */
    private String randomCobblemonSpecies() {
        try {
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Field instanceField = speciesClass.getField("INSTANCE");
            Object instance = instanceField.get(null);
            Method randomMethod = speciesClass.getMethod("random");
            Object species = randomMethod.invoke(instance);
            if (species == null) {
                return "";
            }
            Method nameMethod = species.getClass().getMethod("getName");
            Object name = nameMethod.invoke(species);
            return QuestDefinition.normalize(String.valueOf(name));
        } catch (Exception ignored) {
            return "";
        }
    }

    private String randomBountySpecies() {
        List<String> configured = ConfigManager.get().specializedQuests.bountySpeciesPool;
        if (configured != null && !configured.isEmpty()) {
            return QuestDefinition.normalize(configured.get(random.nextInt(configured.size())));
        }
        return randomCobblemonSpecies();
    }

    private List<QuestDefinition> filterAvailableQuests(List<QuestDefinition> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }
        // Both mods must be loaded for DEFEAT_TRAINER quests to be kept; every other quest type
        // passes.
        boolean trainerQuestsAvailable = FabricLoader.getInstance().isModLoaded("rctmod")
                && FabricLoader.getInstance().isModLoaded("rctapi");
        List<QuestDefinition> filtered = new ArrayList<>();
        for (QuestDefinition quest : source) {
            if (quest.type == QuestType.DEFEAT_TRAINER && !trainerQuestsAvailable) {
                continue;
            }
            filtered.add(quest);
        }
        return filtered;
    }

    private String prettySpeciesName(String normalized) {
        return prettyTargetName(normalized);
    }

    /**
     * Drops the text up to the last colon, splits on underscores, hyphens and spaces, and
     * capitalises each word; e.g. a normalized cobblemon:mr_mime gives "Mr Mime".
     */
    private String prettyTargetName(String normalized) {
        String clean = QuestDefinition.normalize(normalized);
        if (clean.isBlank()) {
            return "Unknown";
        }
        int colon = clean.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < clean.length()) {
            clean = clean.substring(colon + 1);
        }
        String[] parts = clean.replace('_', ' ').replace('-', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.length() == 0 ? clean : builder.toString();
    }

    /**
     * Each quest's Gson JSON goes under the key "json" in its own compound, which is the key
     * readQuests reads back.
     */
    private class_2499 writeQuests(List<QuestDefinition> quests) {
        class_2499 list = new class_2499();
        for (QuestDefinition quest : quests) {
            class_2487 compound = new class_2487();
            compound.method_10566("json", class_2519.method_23256(GSON.toJson(quest)));
            list.add(compound);
        }
        return list;
    }

    private List<QuestDefinition> readQuests(class_2499 list) {
        List<QuestDefinition> quests = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String json = list.method_10602(i).method_10558("json");
            // Entries that parse to null are skipped. Malformed JSON throws, and tick catches
            // that.
            QuestDefinition quest = GSON.fromJson(json, QuestDefinition.class);
            if (quest != null) {
                quests.add(quest);
            }
        }
        return quests;
    }
}
