/*
 * Entry point that loads the config, then builds the three managers with one shared BountyManager
 * and registers network payloads, receivers and commands against them. It then attaches server
 * hooks: on server start, one bounty tick runs and the Cobblemon and trainer event bridges are
 * given the quest manager. Every server tick drives the quest manager, and each player join pushes
 * battle pass state to that player.
 */
package com.obnevio.battlepass;

import com.obnevio.battlepass.cobblemon.CobblemonEventBridge;
import com.obnevio.battlepass.cobblemon.RadicalTrainerEventBridge;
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

public class BattlePassMod implements ModInitializer {
    public static final String MOD_ID = "battlepass";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BountyManager bountyManager;
    private BattlePassManager battlePassManager;
    private QuestManager questManager;

    @Override
    public void onInitialize() {
        // Config is loaded before any manager is built or any hook is registered.
        ConfigManager.load();

        this.bountyManager = new BountyManager();
        this.battlePassManager = new BattlePassManager(bountyManager);
        this.questManager = new QuestManager(battlePassManager, bountyManager);

        // Payload types are registered before the server receivers that handle them.
        BattlePassNetworking.registerPayloads();
        BattlePassNetworking.registerServerReceivers(battlePassManager);

        BattlePassCommands.register(battlePassManager, bountyManager);

        // The bridges are attached only here because the Cobblemon bridge needs the running server
        // instance.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            bountyManager.tick(server);
            CobblemonEventBridge.register(server, questManager);
            RadicalTrainerEventBridge.register(questManager);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> questManager.tick(server));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> battlePassManager.sync(handler.field_14140));
    }
}
