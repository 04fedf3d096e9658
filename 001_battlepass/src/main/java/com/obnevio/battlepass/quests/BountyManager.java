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

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.server.MinecraftServer;

public class BountyManager {
    private static final Gson GSON = new GsonBuilder().create();
    private final Random random = new Random();

    private List<QuestDefinition> activeSpecializedQuests = new ArrayList<>();

    public List<QuestDefinition> activeBounties() {
        return activeSpecializedQuests;
    }

    public long nextRotationTime(MinecraftServer server) {
        return BattlePassState.get(server).nextBountyRotationTime;
    }

    public long minutesRemaining(MinecraftServer server) {
        BattlePassState state = BattlePassState.get(server);
        // Remaining ticks rounded up to whole minutes (1200 ticks per minute).
        return Math.max(0L, (state.bountyTicksRemaining + 1199L) / 1200L);
    }

    public void tick(MinecraftServer server) {
        BattlePassConfig config = ConfigManager.get();
        if (!config.specializedQuests.enabled) {
            activeSpecializedQuests = List.of();
            return;
        }

        BattlePassState state = BattlePassState.get(server);
        migrateWallClockTimerIfNeeded(state);

        if (activeSpecializedQuests.isEmpty() && !state.activeBountyData.isEmpty() && state.bountyTicksRemaining > 0) {
            try {
                activeSpecializedQuests = readQuests(state.activeBountyData);
            } catch (Exception ignored) {
                activeSpecializedQuests = List.of();
            }
        }

        if (state.bountyTicksRemaining > 0 && !activeSpecializedQuests.isEmpty()) {
            state.bountyTicksRemaining -= 1;
            if (state.bountyTicksRemaining % 1200L == 0) {
                state.method_80();
            }
            return;
        }

        rotate(state, config);
    }

    public void forceReload(MinecraftServer server) {
        BattlePassState state = BattlePassState.get(server);
        rotate(state, ConfigManager.get());
    }

    private void rotate(BattlePassState state, BattlePassConfig config) {
        List<QuestDefinition> pool = new ArrayList<>(config.specializedQuests.pool);
        List<QuestDefinition> selected = new ArrayList<>();
        long rotationToken = System.currentTimeMillis();

        QuestDefinition bountyTemplate = null;
        for (QuestDefinition quest : pool) {
            if ("catch_random_species_1".equals(quest.id)) {
                bountyTemplate = quest;
                break;
            }
        }
        if (bountyTemplate != null) {
            selected.add(materializeQuest(bountyTemplate, rotationToken));
            pool.removeIf(quest -> "catch_random_species_1".equals(quest.id));
        }

        Collections.shuffle(pool, random);
        int limit = Math.max(0, Math.min(config.specializedQuests.activeQuestCount, pool.size()));
        for (int i = 0; i < limit; i++) {
            selected.add(materializeQuest(pool.get(i), rotationToken));
        }

        activeSpecializedQuests = selected;
        state.activeBountyData = writeQuests(selected);
        state.bountyTicksRemaining = Math.max(1, config.specializedQuests.rotationMinutes) * 60L * 20L;
        state.nextBountyRotationTime = 0L;
        state.method_80();
    }

    private void migrateWallClockTimerIfNeeded(BattlePassState state) {
        // Older saves stored bounty rotation as a Unix-ms deadline; convert it once
        // to a server tick countdown.
        if (state.bountyTicksRemaining <= 0 && state.nextBountyRotationTime > 0L) {
            long millisRemaining = Math.max(0L, state.nextBountyRotationTime - System.currentTimeMillis());
            long ticksRemaining = (millisRemaining + 49L) / 50L;
            state.bountyTicksRemaining = ticksRemaining;
            state.nextBountyRotationTime = 0L;
            state.method_80();
        }
    }

    private QuestDefinition materializeQuest(QuestDefinition template, long rotationToken) {
        QuestDefinition quest = GSON.fromJson(GSON.toJson(template), QuestDefinition.class);
        if (quest.targetPool != null && !quest.targetPool.isEmpty()) {
            quest.target = quest.targetPool.get(random.nextInt(quest.targetPool.size()));
            quest.displayName = quest.displayName + " (" + prettyTargetName(quest.target) + ")";
        } else if (quest.type == QuestType.CAPTURE_SPECIES && QuestDefinition.normalize(quest.target).equals("random")) {
            String randomSpecies = randomCobblemonSpecies();
            if (!randomSpecies.isBlank()) {
                quest.target = randomSpecies;
                quest.displayName = quest.displayName + " (" + prettySpeciesName(randomSpecies) + ")";
            }
        }
        quest.id = quest.id + "_" + quest.target + "_" + rotationToken;
        return quest;
    }

    private String randomCobblemonSpecies() {
        try {
            Class<?> pokemonSpeciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Field instanceField = pokemonSpeciesClass.getField("INSTANCE");
            Object pokemonSpecies = instanceField.get(null);
            Method randomMethod = pokemonSpeciesClass.getMethod("random");
            Object species = randomMethod.invoke(pokemonSpecies);
            if (species == null) {
                return "";
            }
            Method getName = species.getClass().getMethod("getName");
            Object name = getName.invoke(species);
            return QuestDefinition.normalize(String.valueOf(name));
        } catch (Exception ignored) {
            return "";
        }
    }

    private String prettySpeciesName(String species) {
        return prettyTargetName(species);
    }

    private String prettyTargetName(String species) {
        String normalized = QuestDefinition.normalize(species);
        if (normalized.isBlank()) {
            return "Unknown";
        }

        int colon = normalized.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }

        String[] words = normalized.replace('_', ' ').replace('-', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.length() == 0 ? normalized : builder.toString();
    }

    private class_2499 writeQuests(List<QuestDefinition> quests) {
        class_2499 list = new class_2499();
        for (QuestDefinition quest : quests) {
            class_2487 wrapper = new class_2487();
            wrapper.method_10566("json", class_2519.method_23256(GSON.toJson(quest)));
            list.add(wrapper);
        }
        return list;
    }

    private List<QuestDefinition> readQuests(class_2499 list) {
        List<QuestDefinition> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String json = list.method_10602(i).method_10558("json");
            QuestDefinition quest = GSON.fromJson(json, QuestDefinition.class);
            if (quest != null) {
                result.add(quest);
            }
        }
        return result;
    }
}
