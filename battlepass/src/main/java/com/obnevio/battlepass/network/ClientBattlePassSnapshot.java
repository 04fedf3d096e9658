/*
 * Builds a client-facing copy of one player's battle pass state. from() copies xp and premium,
 * caps tier at the config's maxTier, turns the claimed tier and reward sets into sorted lists, and
 * pairs each active quest with that player's progress. The isClaimed overloads and progressFor
 * then answer lookups against those lists, and a whole-tier claim covers every reward index in
 * that tier.
 */
package com.obnevio.battlepass.network;

import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.quests.QuestDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClientBattlePassSnapshot {
    public int xp;
    public int tier;
    public boolean premium;
    public BattlePassConfig config;
    public List<QuestDefinition> activeQuests = new ArrayList<>();
    public List<ClientQuestProgress> questProgress = new ArrayList<>();
    public List<Integer> claimedFreeTiers = new ArrayList<>();
    public List<Integer> claimedPremiumTiers = new ArrayList<>();
    public List<String> claimedFreeRewards = new ArrayList<>();
    public List<String> claimedPremiumRewards = new ArrayList<>();
    public long specializedQuestMinutesRemaining;

    public static ClientBattlePassSnapshot from(BattlePassPlayerData data, BattlePassConfig config, List<QuestDefinition> active, long specializedQuestMinutesRemaining) {
        ClientBattlePassSnapshot snapshot = new ClientBattlePassSnapshot();
        snapshot.xp = data.xp;
        // A stored tier above maxTier is reported as maxTier; e.g. tier 57 with maxTier 50 gives
        // 50.
        snapshot.tier = Math.min(data.tier, config.maxTier());
        snapshot.premium = data.premium;
        snapshot.config = config;
        snapshot.specializedQuestMinutesRemaining = specializedQuestMinutesRemaining;
        // The passed list is kept by reference, and questProgress below is built in the same
        // order.
        snapshot.activeQuests = active;
        snapshot.claimedFreeTiers = sorted(data.claimedFreeTiers);
        snapshot.claimedPremiumTiers = sorted(data.claimedPremiumTiers);
        snapshot.claimedFreeRewards = sortedStrings(data.claimedFreeRewards);
        snapshot.claimedPremiumRewards = sortedStrings(data.claimedPremiumRewards);
        for (QuestDefinition definition : active) {
            ClientQuestProgress progress = new ClientQuestProgress();
            progress.questId = definition.id;
            // A quest the player has no entry for keeps amount 0 and completed false.
            if (data.questProgress.containsKey(definition.id)) {
                progress.amount = data.questProgress.get(definition.id).amount;
                progress.completed = data.questProgress.get(definition.id).completed;
            }
            snapshot.questProgress.add(progress);
        }
        return snapshot;
    }

    public boolean isClaimed(int tier, boolean premium) {
        return premium ? claimedPremiumTiers.contains(tier) : claimedFreeTiers.contains(tier);
    }

    /**
     * A reward is claimed if its whole tier was claimed, or if the key "tier:rewardIndex" is in
     * the matching list; e.g. tier 5, reward 2 looks up "5:2".
     */
    public boolean isClaimed(int tier, int rewardIndex, boolean premium) {
        if (isClaimed(tier, premium)) {
            return true;
        }
        String key = tier + ":" + rewardIndex;
        return premium ? claimedPremiumRewards.contains(key) : claimedFreeRewards.contains(key);
    }

    /**
     * This is a linear scan. An unknown id gets a fresh progress with an empty questId, zero
     * amount and not completed rather than null, so callers need no null check.
     */
    public ClientQuestProgress progressFor(String questId) {
        for (ClientQuestProgress progress : questProgress) {
            if (progress.questId.equals(questId)) {
                return progress;
            }
        }
        return new ClientQuestProgress();
    }

    public static class ClientQuestProgress {
        public String questId = "";
        public int amount;
        public boolean completed;
    }

    /**
     * Copies the set and sorts it ascending, so the client sees a fixed order whatever the set's
     * iteration order.
     */
    private static List<Integer> sorted(Set<Integer> source) {
        List<Integer> values = new ArrayList<>(source);
        values.sort(Integer::compareTo);
        return values;
    }

    private static List<String> sortedStrings(Set<String> source) {
        List<String> values = new ArrayList<>(source);
        values.sort(String::compareTo);
        return values;
    }
}
