/*
 * Keeps battle pass data for the whole server as one saved-state object. It holds per-player
 * records keyed by UUID, plus the bounty rotation time, the remaining bounty ticks and a list of
 * active bounty entries. get fetches or creates the single instance by its key, and getPlayer
 * hands out records. method_75 and fromNbt write and rebuild the same four keys, so a key added to
 * one must be added to the other.
 */
package com.obnevio.battlepass.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class BattlePassState extends class_18 {
    private static final String KEY = "battlepass_state";
    private final Map<UUID, BattlePassPlayerData> players = new HashMap<>();
    public long nextBountyRotationTime;
    public long bountyTicksRemaining;
    public class_2499 activeBountyData = new class_2499();

    /**
     * Looks up the state stored under KEY. It builds an empty one with the no-argument constructor
     * when nothing is stored, and uses fromNbt when saved data exists.
     */
    public static BattlePassState get(MinecraftServer server) {
        class_3218 world = server.method_30002();
        class_26 manager = world.method_17983();
        return (BattlePassState) manager.method_17924(new class_18.class_8645(BattlePassState::new, BattlePassState::fromNbt, null), KEY);
    }

    public BattlePassPlayerData getPlayer(UUID uuid) {
        // Creates and stores a record on first request, so callers never get null and later calls
        // for the same UUID return the same object.
        return players.computeIfAbsent(uuid, BattlePassPlayerData::new);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 playerList = new class_2499();
        for (BattlePassPlayerData playerData : players.values()) {
            playerList.add(playerData.toNbt());
        }
        // Players are written from HashMap values in no fixed order. fromNbt rebuilds the map by
        // each record's own playerId, so the order does not matter.
        nbt.method_10566("players", playerList);
        nbt.method_10544("nextBountyRotationTime", nextBountyRotationTime);
        nbt.method_10544("bountyTicksRemaining", bountyTicksRemaining);
        nbt.method_10566("activeBountyData", activeBountyData);
        return nbt;
    }

    public static BattlePassState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        BattlePassState state = new BattlePassState();
        class_2499 playerList = nbt.method_10554("players", 10);
        for (int i = 0; i < playerList.size(); i++) {
            BattlePassPlayerData data = BattlePassPlayerData.fromNbt(playerList.method_10602(i));
            // If two saved entries share a playerId, the later one in the list replaces the
            // earlier.
            state.players.put(data.playerId, data);
        }
        state.nextBountyRotationTime = nbt.method_10537("nextBountyRotationTime");
        state.bountyTicksRemaining = nbt.method_10537("bountyTicksRemaining");
        state.activeBountyData = nbt.method_10554("activeBountyData", 10);
        return state;
    }
}
