/*
 * Wires four custom packets into Fabric networking: two go server to client (a JSON sync and an
 * open signal) and two go client to server (premium unlock and reward claim). registerPayloads
 * must run before any receiver is registered or packet is sent, because each ID needs its codec
 * registered first.
 */
package com.obnevio.battlepass.network;

import com.obnevio.battlepass.BattlePassManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class BattlePassNetworking {
    private BattlePassNetworking() {}

    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(SyncBattlePassPayload.ID, SyncBattlePassPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBattlePassPayload.ID, OpenBattlePassPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UnlockPremiumPayload.ID, UnlockPremiumPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimRewardPayload.ID, ClaimRewardPayload.CODEC);
    }

    public static void registerServerReceivers(BattlePassManager manager) {
        // Each handler queues its manager call on the server's executor and passes the sending
        // player; the unlock packet's contents are never read.
        ServerPlayNetworking.registerGlobalReceiver(UnlockPremiumPayload.ID, (payload, context) ->
            context.server().execute(() -> manager.unlockPremium(context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(ClaimRewardPayload.ID, (payload, context) ->
            context.server().execute(() -> manager.claimReward(context.player(), payload.claimId()))
        );
    }

    public static void sync(class_3222 player, String json) {
        ServerPlayNetworking.send(player, new SyncBattlePassPayload(json));
    }

    public static void open(class_3222 player) {
        ServerPlayNetworking.send(player, new OpenBattlePassPayload());
    }
}
