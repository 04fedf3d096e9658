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
    public long specializedQuestMinutesRemaining;
    public List<QuestDefinition> activeQuests = new ArrayList<>();
    public List<ClientQuestProgress> questProgress = new ArrayList<>();
    public List<Integer> claimedFreeTiers = new ArrayList<>();
    public List<Integer> claimedPremiumTiers = new ArrayList<>();

    public static ClientBattlePassSnapshot from(BattlePassPlayerData data, BattlePassConfig config, List<QuestDefinition> activeQuests, long specializedQuestMinutesRemaining) {
        ClientBattlePassSnapshot snapshot = new ClientBattlePassSnapshot();
        snapshot.xp = data.xp;
        snapshot.tier = data.tier;
        snapshot.premium = data.premium;
        snapshot.config = config;
        snapshot.specializedQuestMinutesRemaining = specializedQuestMinutesRemaining;
        snapshot.activeQuests = activeQuests;
        snapshot.claimedFreeTiers = sorted(data.claimedFreeTiers);
        snapshot.claimedPremiumTiers = sorted(data.claimedPremiumTiers);
        for (QuestDefinition quest : activeQuests) {
            ClientQuestProgress progress = new ClientQuestProgress();
            progress.questId = quest.id;
            if (data.questProgress.containsKey(quest.id)) {
                progress.amount = data.questProgress.get(quest.id).amount;
                progress.completed = data.questProgress.get(quest.id).completed;
            }
            snapshot.questProgress.add(progress);
        }
        return snapshot;
    }

    public boolean isClaimed(int tier, boolean premiumTrack) {
        return premiumTrack ? claimedPremiumTiers.contains(tier) : claimedFreeTiers.contains(tier);
    }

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

    private static List<Integer> sorted(Set<Integer> values) {
        List<Integer> result = new ArrayList<>(values);
        result.sort(Integer::compareTo);
        return result;
    }
}
