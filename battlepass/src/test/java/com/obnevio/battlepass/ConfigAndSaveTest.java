/*
 * Exercises the config loader and the world save against real files in a temporary game folder.
 * Before every test the config tree is deleted and ConfigManager.reload recreates the three
 * default files. Each test then changes that fresh text with edit, reloads, and reads the result
 * back from ConfigManager.get() and, through json, from the files on disk. The edits match the
 * exact default text, so changing how the defaults are written means updating these strings. The
 * last test saves the world, restarts the server on the same folder and checks that player data
 * and the bounty rotation come back.
 */
package com.obnevio.battlepass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.data.BattlePassState;
import com.obnevio.battlepass.quests.BountyManager;
import com.obnevio.battlepass.quests.QuestDefinition;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigAndSaveTest {
    /**
     * Config folder inside the game folder; it is deleted whole before each test.
     */
    private static Path config;
    /**
     * Subfolder holding settings.json, quests.json and rewards.json.
     */
    private static Path files;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        config = TestGame.folder.resolve("config");
        files = config.resolve("Cobblemon-Trainer-Pass");
    }

    @BeforeEach
    void freshConfigFolder() throws Exception {
        // Reverse order lists children before their parents, so each directory is already empty
        // when Files.delete reaches it. The config folder itself is removed too, and reload has to
        // recreate it.
        try (Stream<Path> paths = Files.walk(config)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
        ConfigManager.reload();
    }

    private static JsonObject json(String file) throws Exception {
        return new Gson().fromJson(Files.readString(files.resolve(file)), JsonObject.class);
    }

    /**
     * Asserting that the old text is present makes a changed default fail here, with the missing
     * string as the message, instead of writing back an unchanged file. replace swaps every
     * occurrence.
     */
    private static void edit(String file, String from, String to) throws Exception {
        String text = Files.readString(files.resolve(file));
        assertTrue(text.contains(from), from);
        Files.writeString(files.resolve(file), text.replace(from, to));
    }

    @Test
    void firstStartWritesTheThreeFilesWithTheDefaults() throws Exception {
        assertEquals(100, json("settings.json").get("tierCount").getAsInt());
        assertEquals(32, json("settings.json").get("premiumUnlockDiamondCost").getAsInt());
        assertTrue(json("rewards.json").getAsJsonObject("tiers").has("100"));
        assertTrue(json("quests.json").getAsJsonObject("specializedQuests").getAsJsonArray("pool").size() > 20);
        assertEquals(100, ConfigManager.get().maxTier());
    }

    @Test
    void editsAreNormalisedAsTheCodeSays() throws Exception {
        // Tier count and XP per tier keep the edited values (10 tiers, 90 XP at index 0), but a
        // diamond cost of 16 comes back as 32.
        edit("settings.json", "\"tierCount\": 100", "\"tierCount\": 10");
        edit("settings.json", "\"xpPerTier\": 150", "\"xpPerTier\": 90");
        edit("settings.json", "\"premiumUnlockDiamondCost\": 32", "\"premiumUnlockDiamondCost\": 16");
        ConfigManager.reload();
        assertEquals(10, ConfigManager.get().maxTier());
        assertEquals(90, ConfigManager.get().xpRequiredPerTier.get(0));
        assertEquals(32, ConfigManager.get().premiumUnlockDiamondCost);
        assertEquals(10, json("settings.json").get("tierCount").getAsInt());
    }

    @Test
    void aQuestPoolIsKeptWithItsNewQuestsOrReplacedWhenItLacksTheShinyQuest() throws Exception {
        // A renamed quest survives beside the restored default id. An edited display name is kept,
        // while its type returns to CAPTURE_NIGHT.
        edit("quests.json", "\"id\": \"fish_5_pokemon\"", "\"id\": \"fish_5_mine\"");
        // Matches the defaults' exact line breaks and eight-space indent.
        edit("quests.json", "\"id\": \"catch_10_night\",\n        \"displayName\": \"Catch 10 Pokemon at Night\",\n        \"type\": \"CAPTURE_NIGHT\"",
                "\"id\": \"catch_10_night\",\n        \"displayName\": \"Night owl\",\n        \"type\": \"CAPTURE\"");
        ConfigManager.reload();
        List<String> ids = ConfigManager.get().specializedQuests.pool.stream().map(quest -> quest.id).toList();
        assertTrue(ids.contains("fish_5_mine"));
        assertTrue(ids.contains("fish_5_pokemon"));
        QuestDefinition night = ConfigManager.get().specializedQuests.pool.stream().filter(quest -> quest.id.equals("catch_10_night")).findFirst().orElseThrow();
        assertEquals("Night owl", night.displayName);
        assertEquals("CAPTURE_NIGHT", night.type.name());

        // Renaming catch_shiny_1 everywhere leaves the pool without that id, and the pool is
        // replaced, dropping fish_5_mine.
        edit("quests.json", "catch_shiny_1", "catch_shiny_2");
        ConfigManager.reload();
        assertTrue(ConfigManager.get().specializedQuests.pool.stream().noneMatch(quest -> quest.id.equals("fish_5_mine")));
    }

    @Test
    void aMalformedFileLeavesTheDefaultsAndTheFiles() throws Exception {
        // The double comma makes the JSON unparsable. The default cost stays in force, and the
        // broken text is left on disk unchanged.
        edit("settings.json", "\"premiumUnlockDiamondCost\": 32", "\"premiumUnlockDiamondCost\": 7,,");
        String broken = Files.readString(files.resolve("settings.json"));
        ConfigManager.reload();
        assertEquals(32, ConfigManager.get().premiumUnlockDiamondCost);
        assertEquals(broken, Files.readString(files.resolve("settings.json")));
    }

    @Test
    void anOlderConfigFolderIsCopiedOver() throws Exception {
        edit("settings.json", "\"premiumUnlockDiamondCost\": 32", "\"premiumUnlockDiamondCost\": 12");
        // Moving the edited files to config/battlepass leaves only the older folder. Reload copies
        // its files into the current one, keeping the cost of 12.
        Path old = Files.createDirectories(config.resolve("battlepass"));
        for (String file : List.of("settings.json", "quests.json", "rewards.json")) {
            Files.move(files.resolve(file), old.resolve(file));
        }
        ConfigManager.reload();
        assertEquals(12, ConfigManager.get().premiumUnlockDiamondCost);
        assertEquals(12, json("settings.json").get("premiumUnlockDiamondCost").getAsInt());
    }

    @Test
    void anOldSingleFileIsImported() throws Exception {
        for (String file : List.of("settings.json", "quests.json", "rewards.json")) {
            Files.delete(files.resolve(file));
        }
        // A single battlepass.json sits in the config root. Its three-entry XP list becomes
        // tierCount 3 with xpPerTier 100 in the written settings.
        Files.writeString(config.resolve("battlepass.json"), "{\"premiumUnlockDiamondCost\": 40, \"premiumEnabled\": false, \"xpRequiredPerTier\": [100, 100, 100]}");
        ConfigManager.reload();
        assertEquals(40, ConfigManager.get().premiumUnlockDiamondCost);
        assertFalse(ConfigManager.get().premiumEnabled);
        assertEquals(3, json("settings.json").get("tierCount").getAsInt());
        assertEquals(100, json("settings.json").get("xpPerTier").getAsInt());
    }

    @Test
    void theWorldSaveBringsBackEveryPlayerAndTheBounties() throws Exception {
        class_3222 player = TestGame.join();
        // 320 XP at 150 per tier gives tier 2. The other fields are set directly on the live data
        // object, so the save writes whatever that object holds.
        TestGame.run(player, "bp giveXP 320");
        BattlePassPlayerData data = TestGame.data(player);
        data.premium = true;
        data.claimedFreeTiers.add(1);
        data.claimedPremiumRewards.add("2:1");
        data.completedQuestIds.add("catch_25_any_any_1");
        data.progressFor("defeat_40_any_any_1").amount = 7;
        data.progressFor("catch_25_any_any_1").completed = true;
        data.normalStatCounters.put("stat:cobblemon:captures", 4);
        // Three ticks move the bounty timer before its value and the four active bounty ids are
        // recorded.
        TestGame.tick(3);
        BattlePassState saved = BattlePassState.get(TestGame.server);
        long ticksLeft = saved.bountyTicksRemaining;
        List<String> bounties = BattlePassClient.snapshot().activeQuests.stream().map(quest -> quest.id).toList();
        TestGame.server.save();

        // The restarted server reads the same world folder, so state must be fetched again from
        // the new server.
        TestGame.restart();
        BattlePassState loaded = BattlePassState.get(TestGame.server);
        BattlePassPlayerData back = loaded.getPlayer(player.method_5667());
        assertEquals(List.of(320, 2, 1), List.of(back.xp, back.tier, back.claimedFreeTiers.iterator().next()));
        assertTrue(back.premium);
        assertEquals(data.claimedPremiumRewards, back.claimedPremiumRewards);
        assertEquals(data.completedQuestIds, back.completedQuestIds);
        assertEquals(7, back.questProgress.get("defeat_40_any_any_1").amount);
        assertTrue(back.questProgress.get("catch_25_any_any_1").completed);
        assertEquals(4, back.normalStatCounters.get("stat:cobblemon:captures"));
        // The restored timer is one tick below the recorded value.
        assertEquals(ticksLeft - 1, loaded.bountyTicksRemaining);
        // A fresh BountyManager's first tick brings back the saved bounties in the same order
        // rather than new ones.
        BountyManager restored = new BountyManager();
        restored.tick(TestGame.server);
        assertEquals(4, bounties.size());
        assertEquals(bounties, restored.activeBounties().stream().map(quest -> quest.id).toList());
        class_3222 next = TestGame.join();
        // A player who joins after the restart still gets 50 XP for an evolution, so the event
        // hooks work on the new server.
        Cobblemon.evolve(next, new Pokemon(PokemonSpecies.INSTANCE.getByName("charmander"), false, "normal"));
        assertEquals(50, TestGame.data(next).xp);
    }
}
