/*
 * Registers a key binding and two payload receivers that tie the client to the server-side pass.
 * Each press of the key sends the "bp" command. The server answers through BattlePassManager.open
 * with an open payload and then a sync payload. Sync JSON is parsed into the static snapshot that
 * snapshot() exposes. The open payload shows BattlePassScreen. Both handlers hand their work to
 * the client thread with execute.
 */
package com.obnevio.battlepass;

import com.obnevio.battlepass.config.RewardDefinitionAdapter;
import com.obnevio.battlepass.gui.BattlePassScreen;
import com.obnevio.battlepass.network.ClientBattlePassSnapshot;
import com.obnevio.battlepass.network.OpenBattlePassPayload;
import com.obnevio.battlepass.network.SyncBattlePassPayload;
import com.obnevio.battlepass.rewards.RewardDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public class BattlePassClient implements ClientModInitializer {
    /**
     * Registers the same RewardDefinition adapter as the server-side Gson in BattlePassManager, so
     * reward entries in the snapshot JSON parse back into the types they were written from.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(RewardDefinition.class, new RewardDefinitionAdapter())
            .create();
    /**
     * Null until the first sync payload arrives. It is written only inside the client-thread task
     * below, and a payload that fails to parse leaves the previous snapshot in place.
     */
    private static ClientBattlePassSnapshot snapshot;
    private static class_304 openBattlePassKey;

    public static ClientBattlePassSnapshot snapshot() {
        return snapshot;
    }

    @Override
    public void onInitializeClient() {
        // 258 is the Tab key code
        openBattlePassKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.battlepass.open",
                class_3675.class_307.field_1668,
                258,
                "category.battlepass"
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openBattlePassKey.method_1436()) {
                // Ask the server to open the pass by running the /bp command
                if (client.field_1724 != null && client.method_1562() != null && client.field_1755 == null) {
                    // The "bp" literal reaches the bare command in BattlePassCommands, which calls
                    // BattlePassManager.open, so the server replies with both payloads handled
                    // below.
                    client.method_1562().method_45730("bp");
                }
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(SyncBattlePassPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    try {
                        // The whole snapshot is replaced on each sync; no fields are merged with
                        // the old one.
                        snapshot = GSON.fromJson(payload.json(), ClientBattlePassSnapshot.class);
                    } catch (Exception exception) {
                        // Catching here keeps a bad payload from throwing out of the client-thread
                        // task; the error is only logged.
                        BattlePassMod.LOGGER.error("Failed to read Battle Pass sync payload", exception);
                    }
                }));
        // The server sends the open payload before the sync payload, and both run in arrival order
        // on the client thread, so the screen is created before that sync's snapshot replaces the
        // old one.
        ClientPlayNetworking.registerGlobalReceiver(OpenBattlePassPayload.ID, (payload, context) ->
                context.client().execute(() -> class_310.method_1551().method_1507(new BattlePassScreen())));
    }
}
