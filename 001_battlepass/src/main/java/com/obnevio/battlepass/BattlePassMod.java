package com.obnevio.battlepass;

import com.obnevio.battlepass.cobblemon.CobblemonEventBridge;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.network.BattlePassNetworking;
import com.obnevio.battlepass.quests.BountyManager;
import com.obnevio.battlepass.quests.QuestManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server entry point: loads config, wires the managers, networking and commands, and hooks
 * lifecycle and tick events.
 */
public class BattlePassMod implements ModInitializer {
    public static final String MOD_ID = "battlepass";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BountyManager bountyManager;
    private BattlePassManager battlePassManager;
    private QuestManager questManager;

    @Override
    public void onInitialize() {
        // Config must load before the managers are built, since they read it through
        // ConfigManager.get().
        ConfigManager.load();
        bountyManager = new BountyManager();
        battlePassManager = new BattlePassManager(bountyManager);
        questManager = new QuestManager(battlePassManager, bountyManager);

        BattlePassNetworking.registerPayloads();
        BattlePassNetworking.registerServerReceivers(battlePassManager);
        BattlePassCommands.register(battlePassManager, bountyManager);

        // Bounties are ticked and the Cobblemon bridge registered only once the server exists,
        // since both need the server instance.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            bountyManager.tick(server);
            CobblemonEventBridge.register(server, questManager);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> questManager.tick(server));
        // Each joining player receives a snapshot, so the client has data before the GUI is first
        // opened.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> battlePassManager.sync(handler.field_14140));
    }
}
