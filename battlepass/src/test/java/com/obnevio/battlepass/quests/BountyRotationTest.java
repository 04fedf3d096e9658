/*
 * Checks how the active bounty list is built and rotated, and how bounty spawns are announced.
 * Each test edits quests.json with a regex through setQuests. setQuests then runs bp reload as the
 * player, so the new rules apply and the client snapshot read by active is refreshed.
 */
package com.obnevio.battlepass.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.obnevio.battlepass.BattlePassClient;
import com.obnevio.battlepass.TestGame;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassState;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trainer mod is not loaded here. */
class BountyRotationTest {
    /**
     * Relative path, resolved against the game folder in setQuests.
     */
    private static final Path QUESTS = Path.of("config/Cobblemon-Trainer-Pass/quests.json");
    private static class_3222 player;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start("rctmod");
        player = TestGame.join();
    }

    private static void setQuests(String from, String to) throws Exception {
        Path file = TestGame.folder.resolve(QUESTS);
        // replaceAll treats from as a regular expression, so callers escape brackets and use \\d+
        // for any number.
        Files.writeString(file, Files.readString(file).replaceAll(from, to));
        TestGame.run(player, "bp reload");
    }

    private static List<QuestDefinition> active() {
        return BattlePassClient.snapshot().activeQuests;
    }

    @Test
    void aRotationIsTheSpeciesBountyAndTheConfiguredCountWithoutTrainerQuests() throws Exception {
        // A count of 100 is more than the pool holds. The first quest is a random-species catch
        // for a real species, no trainer quest appears, and the list size equals the pool minus
        // its DEFEAT_TRAINER quests.
        setQuests("\"activeQuestCount\": \\d+", "\"activeQuestCount\": 100");
        assertTrue(active().get(0).id.startsWith("catch_random_species_1_"));
        assertTrue(PokemonSpecies.INSTANCE.names().contains(active().get(0).target));
        assertTrue(active().stream().noneMatch(quest -> quest.type == QuestType.DEFEAT_TRAINER));
        List<QuestDefinition> pool = ConfigManager.get().specializedQuests.pool;
        assertEquals(pool.size() - pool.stream().filter(quest -> quest.type == QuestType.DEFEAT_TRAINER).count(), active().size());

        // A count of 2 gives three active quests.
        setQuests("\"activeQuestCount\": \\d+", "\"activeQuestCount\": 2");
        assertEquals(3, active().size());
    }

    @Test
    void onlyServerTicksRunTheRotationTimer() throws Exception {
        // Two minutes is 2 × 1200 = 2400 ticks at 20 ticks a second, and the reload starts the
        // timer at that full value.
        setQuests("\"rotationMinutes\": \\d+", "\"rotationMinutes\": 2");
        BattlePassState state = BattlePassState.get(TestGame.server);
        assertEquals(2 * 1200, state.bountyTicksRemaining);
        // Fifty commands leave the timer untouched; only server ticks count.
        for (int i = 0; i < 50; i++) {
            TestGame.run(player, "bp giveXP 1");
        }
        assertEquals(2 * 1200, state.bountyTicksRemaining);
        List<String> ids = active().stream().map(quest -> quest.id).toList();
        // After 2399 ticks the bounties are unchanged and one minute is shown as remaining. Two
        // more ticks pass the end, and the timer is back at 2400.
        TestGame.tick(2 * 1200 - 1);
        TestGame.run(player, "bp");
        assertEquals(ids, active().stream().map(quest -> quest.id).toList());
        assertEquals(1, BattlePassClient.snapshot().specializedQuestMinutesRemaining);
        TestGame.tick(2);
        assertEquals(2 * 1200, state.bountyTicksRemaining);
    }

    @Test
    void theBountySpawnNoticeGoesToEveryPlayerWithItsCooldown() throws Exception {
        // The regex swaps the whole species list for eevee alone.
        setQuests("\"bountySpeciesPool\": \\[[^]]*]", "\"bountySpeciesPool\": [\"eevee\"]");
        class_3222 other = TestGame.join();
        int seen = other.messages().size();
        // Pikachu is not in the pool, so its spawn announces nothing.
        Cobblemon.spawn(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("pikachu"), false, "normal"));
        assertEquals(seen, other.messages().size());
        Cobblemon.spawn(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("eevee"), false, "normal"));
        assertEquals("Bounty Pokemon spawned: Eevee", TestGame.lastChat(player));
        assertEquals("Bounty Pokemon spawned: Eevee", TestGame.lastChat(other));
        seen = other.messages().size();
        // The cooldown is 60 × 20 = 1200 ticks. An eevee spawn after 1199 ticks is silent, and
        // after 1200 the notice reaches the other player again.
        TestGame.tick(60 * 20 - 1);
        Cobblemon.spawn(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("eevee"), false, "normal"));
        assertEquals(seen, other.messages().size());
        TestGame.tick(1);
        Cobblemon.spawn(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("eevee"), false, "normal"));
        assertEquals(seen + 1, other.messages().size());
    }
}
