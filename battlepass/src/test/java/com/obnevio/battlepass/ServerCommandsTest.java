/*
 * Runs commands as players and from a console command source. It checks chat replies, stored data,
 * the client snapshot and the open screen, and it covers permission limits, argument bounds,
 * reset, reload and the stat listing.
 */
package com.obnevio.battlepass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.data.BattlePassState;
import com.obnevio.battlepass.gui.BattlePassScreen;
import com.obnevio.battlepass.network.SyncBattlePassPayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerCommandsTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /** Runs a line from the server console and gives its first reply. */
    private static String console(String command) {
        // Replies are collected into this list; reading index 0 throws if the command sent none.
        List<class_2561> console = new ArrayList<>();
        TestGame.server.method_3734().method_44252(new class_2168(console::add, TestGame.server, null, "Server", 4, false), command);
        return console.get(0).getString();
    }

    @Test
    void joinSendsASnapshotAndBpOpensTheScreenButNotFromTheConsole() {
        TestGame.CLIENT.method_1507(null);
        // A fake snapshot with 99 XP is injected so the sync on join can be seen replacing it with
        // 0.
        ClientPlayNetworking.receive(TestGame.CLIENT, new SyncBattlePassPayload("{\"xp\": 99}"));
        class_3222 player = TestGame.join();
        assertEquals(0, BattlePassClient.snapshot().xp);
        // giveXP resyncs at once, so the snapshot follows to 20.
        TestGame.run(player, "bp giveXP 20");
        assertEquals(20, BattlePassClient.snapshot().xp);

        TestGame.run(player, "battlepass");
        assertInstanceOf(BattlePassScreen.class, TestGame.CLIENT.field_1755);

        assertEquals("A player is required to run this command here", console("bp"));
    }

    @Test
    void giveXpIsForOperatorsWithAPositiveAmountAndRaisesTheTier() {
        // A level 0 player is refused with a parse error and gains nothing.
        class_3222 visitor = TestGame.join(0);
        TestGame.run(visitor, "bp giveXP 5");
        assertEquals(0, TestGame.data(visitor).xp);
        assertEquals("Incorrect argument for command", TestGame.lastChat(visitor));

        class_3222 player = TestGame.join();
        // Zero is rejected by the integer argument's lower bound of 1.
        TestGame.run(player, "bp giveXP 0");
        assertEquals("Integer must not be less than 1, found 0", TestGame.lastChat(player));
        // 160 XP is tier 1 at 150 per tier, and the reply lines sit at chat indices 1 and 2.
        // Another 140 makes 300, which is tier 2.
        TestGame.run(player, "bp giveXP 160");
        assertEquals(List.of("+160 BPXP (Tier 1)", "Battle Pass XP added."), TestGame.chat(player).subList(1, 3));
        TestGame.run(player, "bp giveXP 140");
        assertEquals(2, TestGame.data(player).tier);
    }

    @Test
    void resetClearsThePlayersPass() {
        class_3222 player = TestGame.join();
        TestGame.run(player, "bp giveXP 400");
        TestGame.data(player).premium = true;
        TestGame.data(player).claimedFreeRewards.add("1:0");
        // Reset clears XP, tier, premium and claimed rewards together.
        TestGame.run(player, "bp reset");
        assertEquals(0, TestGame.data(player).xp);
        assertEquals(0, TestGame.data(player).tier);
        assertEquals(false, TestGame.data(player).premium);
        assertTrue(TestGame.data(player).claimedFreeRewards.isEmpty());
        assertEquals("Battle Pass progress reset.", TestGame.lastChat(player));
    }

    @Test
    void reloadFromTheConsoleReadsTheFilesRerollsTheBountiesAndResyncsEveryone() throws Exception {
        TestGame.join();
        // Five ticks lower the bounty timer, so the reroll on reload shows up as a larger value.
        TestGame.tick(5);
        long ticksLeft = BattlePassState.get(TestGame.server).bountyTicksRemaining;
        Path settings = TestGame.folder.resolve("config/Cobblemon-Trainer-Pass/settings.json");
        String original = Files.readString(settings);
        Files.writeString(settings, original.replace("\"premiumUnlockDiamondCost\": 32", "\"premiumUnlockDiamondCost\": 5"));
        try {
            // Reload rereads settings.json, pushes the new cost into the client snapshot and
            // restarts the timer. The finally block restores the file and the config for later
            // tests.
            assertEquals("Battle Pass config reloaded.", console("bp reload"));
            assertEquals(5, ConfigManager.get().premiumUnlockDiamondCost);
            assertEquals(5, BattlePassClient.snapshot().config.premiumUnlockDiamondCost);
            assertTrue(BattlePassState.get(TestGame.server).bountyTicksRemaining > ticksLeft);
        } finally {
            Files.writeString(settings, original);
            ConfigManager.reload();
        }
    }

    @Test
    void debugStatsShowsEachTrackedStatOrNotRegistered() {
        class_3222 player = TestGame.join();
        // One capture counts 1 under cobblemon:captures, and a tracked stat the game lacks is
        // reported as not registered.
        Cobblemon.capture(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("pikachu"), false, "normal"), "poke_ball");
        TestGame.run(player, "bp debugstats");
        List<String> chat = TestGame.chat(player);
        assertTrue(chat.contains("  cobblemon:captures = 1"));
        assertTrue(chat.contains("  cobblemon:evolutions = 0"));
        assertTrue(chat.contains("  cobblemon:pokemon_caught = not registered"));
    }
}
