/*
 * Checks the client side of the pass: the key binding, sync handling, and the screen's drawing and
 * input. Tests open the screen with playerWithScreen and render a frame with CLIENT.render at a
 * mouse position. They inspect the drawn texts, then click buttons by label or send mouse events
 * at the coordinates where a text was drawn.
 */
package com.obnevio.battlepass.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnevio.battlepass.BattlePassClient;
import com.obnevio.battlepass.TestGame;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.network.ClientBattlePassSnapshot;
import com.obnevio.battlepass.network.SyncBattlePassPayload;
import java.util.List;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    private static final class_310 CLIENT = TestGame.CLIENT;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /**
     * Opens the screen for a new player with the given XP; at 150 per tier, 160 gives tier 1 and
     * 320 gives tier 2.
     */
    private static class_3222 playerWithScreen(int xp) {
        CLIENT.method_1507(null);
        class_3222 player = TestGame.join();
        TestGame.run(player, "bp giveXP " + xp);
        TestGame.run(player, "bp");
        return player;
    }

    private static List<String> texts(class_332 frame) {
        return frame.texts.stream().map(class_332.DrawnText::text).toList();
    }

    /**
     * Returns the first drawn text equal to the string, and throws when nothing matches.
     */
    private static class_332.DrawnText text(class_332 frame, String text) {
        return frame.texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow();
    }

    /**
     * Prefix match, so a label with extra text such as a cost still matches; the first match wins.
     */
    private static void click(String label) {
        CLIENT.field_1755.buttons().stream().filter(button -> button.getMessage().getString().startsWith(label)).findFirst().orElseThrow().press();
    }

    @Test
    void theKeySendsBpOnlyWithAPlayerAndNoScreen() {
        TestGame.join();
        CLIENT.method_1507(null);
        // With a player and no screen, the first registered key opens the pass after one tick.
        // Pressed again while it is open, the same screen instance stays.
        KeyBindingHelper.registered().get(0).press();
        TestGame.tick(1);
        class_437 screen = CLIENT.field_1755;
        assertInstanceOf(BattlePassScreen.class, screen);
        KeyBindingHelper.registered().get(0).press();
        TestGame.tick(1);
        assertSame(screen, CLIENT.field_1755);

        CLIENT.method_1507(null);
        class_3222 player = CLIENT.field_1724;
        // Without a player the key does nothing. The player is put back before asserting so later
        // tests keep it.
        CLIENT.field_1724 = null;
        KeyBindingHelper.registered().get(0).press();
        TestGame.tick(1);
        CLIENT.field_1724 = player;
        assertNull(CLIENT.field_1755);
    }

    @Test
    void aMalformedSyncPayloadKeepsTheLastSnapshot() {
        TestGame.join();
        ClientBattlePassSnapshot snapshot = BattlePassClient.snapshot();
        // Truncated JSON is ignored and the previous snapshot object is kept.
        ClientPlayNetworking.receive(CLIENT, new SyncBattlePassPayload("{\"xp\": "));
        assertSame(snapshot, BattlePassClient.snapshot());
    }

    @Test
    void theScreenDrawsTierXpQuestsTierCardsAndTooltips() {
        // 160 XP is tier 1 with 10 of the 150 XP toward tier 2. Tier 1's free slot is claimable,
        // and the first page shows tiers 1-3.
        playerWithScreen(160);
        class_332 frame = CLIENT.render(0, 0);
        List<String> texts = texts(frame);
        assertTrue(texts.containsAll(List.of("Tier 1 / 100", "10 / 150 BPXP", "Tiers 1-3", "TIER 1", "TIER 2", "TIER 3", "FREE (click)", "FREE (locked)", "PREMIUM")));
        assertTrue(texts.indexOf("Bounty") < texts.indexOf("Specialized"));
        assertTrue(texts.get(texts.indexOf("Bounty") + 1).startsWith("Catch 1 Random Species"));
        // The two sides of the same pixel row differ in colour.
        assertTrue(frame.image.getRGB(40, 60) != frame.image.getRGB(700, 60));

        // Hovering where the count 8 was drawn renders the item tooltip.
        class_332.DrawnText count = text(frame, "8");
        class_332 hovered = CLIENT.render(count.x(), count.y());
        assertTrue(texts(hovered).contains("8x Poke Ball"));
    }

    @Test
    void pageButtonsAndTheWheelMoveThreeTiersWithinTheirBounds() {
        playerWithScreen(1);
        // Going back from the first page stays on tiers 1-3. One wheel step down moves forward a
        // page, and one step up moves back.
        click("< Rewards");
        assertTrue(texts(CLIENT.render(0, 0)).contains("Tiers 1-3"));
        click("Rewards >");
        assertTrue(texts(CLIENT.render(0, 0)).contains("Tiers 4-6"));
        CLIENT.field_1755.method_25401(400, 200, 0, -1);
        assertTrue(texts(CLIENT.render(0, 0)).contains("Tiers 7-9"));
        CLIENT.field_1755.method_25401(400, 200, 0, 1);
        assertTrue(texts(CLIENT.render(0, 0)).contains("Tiers 4-6"));
        // Forty more pages overshoot, and the last page is held at 98-100: three tiers ending at
        // the configured 100.
        for (int i = 0; i < 40; i++) {
            click("Rewards >");
        }
        assertTrue(texts(CLIENT.render(0, 0)).contains("Tiers 98-100"));
    }

    @Test
    void clickingAClaimableSlotClaimsItAndTheUnlockButtonUnlocks() {
        class_3222 player = playerWithScreen(320);
        // 320 XP is tier 2. Clicking where tier 1's count is drawn claims its 8 Poke Balls, and a
        // second click there adds none.
        class_332.DrawnText count = text(CLIENT.render(0, 0), "8");
        CLIENT.field_1755.method_25402(count.x(), count.y(), 0);
        assertEquals(8, player.method_31548().method_18861(class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:poke_ball"))));
        // Tier 1 claimed, tier 2 claimable, tier 3 locked.
        assertEquals(List.of("FREE (claimed)", "FREE (click)", "FREE (locked)"), texts(CLIENT.render(0, 0)).stream().filter(text -> text.startsWith("FREE")).toList());
        CLIENT.field_1755.method_25402(count.x(), count.y(), 0);
        assertEquals(8, player.method_31548().method_18861(class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:poke_ball"))));

        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829("minecraft:diamond")), 32));
        // The label carries the default cost of 32, which matches the diamonds given.
        click("Unlock Premium (32 diamonds)");
        assertTrue(TestGame.data(player).premium);
    }

    @Test
    void withPremiumDisabledNeitherThePremiumTrackNorTheButtonShows() {
        // Set on the shared config and restored in finally.
        ConfigManager.get().premiumEnabled = false;
        try {
            playerWithScreen(1);
            assertTrue(texts(CLIENT.render(0, 0)).stream().noneMatch(text -> text.startsWith("PREMIUM") || text.startsWith("Unlock Premium")));
            // With 1 XP the player is at tier 0, and the header says premium is off.
            assertTrue(texts(CLIENT.render(0, 0)).contains("Tier 0 / 100  Premium disabled"));
        } finally {
            ConfigManager.get().premiumEnabled = true;
        }
    }
}
