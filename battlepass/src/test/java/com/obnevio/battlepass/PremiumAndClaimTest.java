/*
 * Drives premium unlock and reward claims the way the client does, by sending payloads with
 * ClientPlayNetworking. It checks the chat reply, the stored player data and the inventory. Tests
 * change fields on the shared ConfigManager.get() object and undo them in finally, so later tests
 * in the class see the defaults. Claim ids take the forms track:tier or track:tier:slot, with free
 * and premium as the tracks.
 */
package com.obnevio.battlepass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.entity.PokemonEntity;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.network.ClaimRewardPayload;
import com.obnevio.battlepass.network.UnlockPremiumPayload;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PremiumAndClaimTest {
    /**
     * Filled by the spawn subscription for the whole class. The Pokemon reward test expects
     * exactly one entry, so no other test here may spawn one.
     */
    private static final List<PokemonEntity> SPAWNS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(event -> SPAWNS.add(event.entity()));
    }

    private static void give(class_3222 player, String id, int count) {
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(id)), count));
    }

    private static int count(class_3222 player, String id) {
        return player.method_31548().method_18861(class_7923.field_41178.method_10223(class_2960.method_12829(id)));
    }

    private static void claim(String claimId) {
        ClientPlayNetworking.send(new ClaimRewardPayload(claimId));
    }

    @Test
    void unlockTakesTheDiamondsAcrossStacksOnce() {
        class_3222 player = TestGame.join();
        ConfigManager.get().premiumUnlockDiamondCost = 70;
        try {
            // 20 diamonds against a cost of 70 is refused. Adding 64 makes 84 in two stacks, and
            // the unlock takes 70 across both, emptying the stack at index 0 and leaving 14.
            give(player, "minecraft:diamond", 20);
            ClientPlayNetworking.send(new UnlockPremiumPayload());
            assertEquals("Not enough diamonds to unlock Premium.", TestGame.lastChat(player));
            assertEquals(false, TestGame.data(player).premium);

            give(player, "minecraft:diamond", 64);
            ClientPlayNetworking.send(new UnlockPremiumPayload());
            assertEquals(true, TestGame.data(player).premium);
            assertEquals(0, player.method_31548().method_5438(0).method_7947());
            assertEquals(14, count(player, "minecraft:diamond"));
            assertEquals("Premium Battle Pass unlocked!", TestGame.lastChat(player));
            assertTrue(BattlePassClient.snapshot().premium);

            // A second unlock while already premium charges nothing.
            ClientPlayNetworking.send(new UnlockPremiumPayload());
            assertEquals(14, count(player, "minecraft:diamond"));
        } finally {
            ConfigManager.get().premiumUnlockDiamondCost = 32;
        }
    }

    @Test
    void premiumDisabledRefusesUnlockAndPremiumClaims() {
        class_3222 player = TestGame.join();
        give(player, "minecraft:diamond", 64);
        // 450 XP reaches tier 3.
        TestGame.run(player, "bp giveXP 450");
        ConfigManager.get().premiumEnabled = false;
        try {
            ClientPlayNetworking.send(new UnlockPremiumPayload());
            assertEquals("Premium rewards are disabled on this server.", TestGame.lastChat(player));
            assertEquals(64, count(player, "minecraft:diamond"));
            // Even with premium set directly, a disabled premium track refuses the claim.
            TestGame.data(player).premium = true;
            claim("premium:3:0");
            assertEquals("Premium rewards are disabled on this server.", TestGame.lastChat(player));
        } finally {
            ConfigManager.get().premiumEnabled = true;
        }
    }

    @Test
    void itemRewardsFillTheInventoryAndDropTheRest() {
        class_3222 player = TestGame.join();
        TestGame.run(player, "bp giveXP 450");
        // 35 full diamond stacks plus 60 Poke Balls leave room only to top the Poke Ball stack up
        // to 64. The tier 3 reward brings 9, so 4 go in and 5 are dropped.
        for (int i = 0; i < 35; i++) {
            give(player, "minecraft:diamond", 64);
        }
        give(player, "cobblemon:poke_ball", 60);
        claim("free:3");
        assertEquals("Claimed free tier 3 reward.", TestGame.lastChat(player));
        assertEquals(64, count(player, "cobblemon:poke_ball"));
        assertEquals(5, player.dropped().get(0).method_7947());
        // Claiming free:3 with no slot records slot 0.
        assertTrue(TestGame.data(player).claimedFreeRewards.contains("3:0"));
    }

    @Test
    void pokemonRewardsSpawnThePokemonBesideThePlayer() {
        // Permission level 0; the spawned entity must report the same position value as the
        // player.
        class_3222 player = TestGame.join(0);
        TestGame.data(player).xp = 1500;
        TestGame.data(player).tier = 10;
        TestGame.data(player).premium = true;
        claim("premium:10:0");
        assertEquals(1, SPAWNS.size());
        assertEquals("eevee", SPAWNS.get(0).getPokemon().getSpecies().getName());
        assertEquals(15, SPAWNS.get(0).getPokemon().getLevel());
        assertEquals(false, SPAWNS.get(0).getPokemon().getShiny());
        assertEquals(player.method_24515(), SPAWNS.get(0).method_24515());
        assertEquals("Claimed premium tier 10 reward.", TestGame.lastChat(player));
    }

    @Test
    void commandRewardsRunTheirLine() {
        class_3222 player = TestGame.join(0);
        TestGame.data(player).tier = 1;
        TestGame.data(player).xp = 150;
        // Adds a command reward as slot 1. A level 0 player cannot run giveXP itself, so XP rising
        // from 150 to 157 shows the reward line runs with more permission than the player has.
        // Removing index 1 afterwards restores the shared tier.
        ConfigManager.get().tiers.get("1").freeRewards.add(com.obnevio.battlepass.rewards.RewardDefinition.command("/bp giveXP 7"));
        try {
            claim("free:1:1");
            assertEquals(157, TestGame.data(player).xp);
        } finally {
            ConfigManager.get().tiers.get("1").freeRewards.remove(1);
        }
    }

    @Test
    void everyRejectionSaysWhyAndGrantsNothing() {
        class_3222 player = TestGame.join();
        // 300 XP is tier 2. Each claim below trips one rule: a tier past the 100 configured, tier
        // 3 not reached, no premium, a missing slot 1, and then a repeat of a good claim.
        TestGame.run(player, "bp giveXP 300");
        claim("free:101:0");
        assertEquals("That Battle Pass tier is not active on this server.", TestGame.lastChat(player));
        claim("free:3:0");
        assertEquals("That Battle Pass tier is not unlocked yet.", TestGame.lastChat(player));
        claim("premium:2:0");
        assertEquals("Unlock Premium before claiming premium rewards.", TestGame.lastChat(player));
        claim("free:2:1");
        assertEquals("That reward slot does not exist.", TestGame.lastChat(player));
        claim("free:2:0");
        claim("free:2:0");
        assertEquals("That reward was already claimed.", TestGame.lastChat(player));
        // Only the one successful claim paid out, giving 8 Poke Balls.
        assertEquals(8, count(player, "cobblemon:poke_ball"));
        int before = TestGame.chat(player).size();
        // An unknown track and a tier that is not a number are dropped with no chat reply at all.
        claim("gold:2:0");
        claim("free:x");
        assertEquals(before, TestGame.chat(player).size());
    }
}
