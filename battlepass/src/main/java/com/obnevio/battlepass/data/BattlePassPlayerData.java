/*
 * Holds one player's battle pass state in plain mutable fields and converts it to and from a
 * class_2487 tree for storage. toNbt writes each scalar under its field name. It writes each set
 * as a nested class_2487 whose keys are the members, each mapped to true, and each map as a nested
 * class_2487 keyed the same way. fromNbt reads those same keys back. Quest progress is handled by
 * QuestProgress's own toNbt and fromNbt. Callers change fields directly or through progressFor.
 */
package com.obnevio.battlepass.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;

public class BattlePassPlayerData {
	public UUID playerId;
	public int xp;
	public int tier;
	public boolean premium;
	public Set<String> completedQuestIds = new HashSet<>();
	public Set<Integer> claimedFreeTiers = new HashSet<>();
	public Set<Integer> claimedPremiumTiers = new HashSet<>();
	public Set<String> claimedFreeRewards = new HashSet<>();
	public Set<String> claimedPremiumRewards = new HashSet<>();
	public Map<String, QuestProgress> questProgress = new HashMap<>();
	public Map<String, Integer> normalStatCounters = new HashMap<>();

	public BattlePassPlayerData(UUID playerId) {
		this.playerId = playerId;
	}

	/**
	 * Creates and stores an empty QuestProgress the first time an id is looked up, so the returned
	 * object is the live map entry and changes to it are saved. Even a lookup for an unknown id
	 * leaves an entry behind, which toNbt will then write.
	 */
	public QuestProgress progressFor(String questId) {
		return questProgress.computeIfAbsent(questId, ignored -> new QuestProgress());
	}

	/**
	 * Clears every field except playerId, so the same object keeps its identity but starts over.
	 */
	public void reset() {
		xp = 0;
		tier = 0;
		premium = false;
		completedQuestIds.clear();
		claimedFreeTiers.clear();
		claimedPremiumTiers.clear();
		claimedFreeRewards.clear();
		claimedPremiumRewards.clear();
		questProgress.clear();
		normalStatCounters.clear();
	}

	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_25927("playerId", playerId);
		nbt.method_10569("xp", xp);
		nbt.method_10569("tier", tier);
		nbt.method_10556("premium", premium);

		// Only the keys carry information here. For example, completedQuestIds {"a", "b"} becomes
		// a compound with a=true and b=true.
		class_2487 completed = new class_2487();
		for (String id : completedQuestIds) {
			completed.method_10556(id, true);
		}
		nbt.method_10566("completedQuestIds", completed);

		// Integer tiers are written as string keys, so tiers {3, 7} are stored as "3" and "7".
		class_2487 free = new class_2487();
		for (Integer tierId : claimedFreeTiers) {
			free.method_10556(Integer.toString(tierId), true);
		}
		nbt.method_10566("claimedFreeTiers", free);

		class_2487 premiumTiers = new class_2487();
		for (Integer tierId : claimedPremiumTiers) {
			premiumTiers.method_10556(Integer.toString(tierId), true);
		}
		nbt.method_10566("claimedPremiumTiers", premiumTiers);

		class_2487 freeRewards = new class_2487();
		for (String rewardKey : claimedFreeRewards) {
			freeRewards.method_10556(rewardKey, true);
		}
		nbt.method_10566("claimedFreeRewards", freeRewards);

		class_2487 premiumRewards = new class_2487();
		for (String rewardKey : claimedPremiumRewards) {
			premiumRewards.method_10556(rewardKey, true);
		}
		nbt.method_10566("claimedPremiumRewards", premiumRewards);

		// Each quest's progress is nested under its quest id, as the compound that
		// QuestProgress.toNbt produces.
		class_2487 progress = new class_2487();
		for (Map.Entry<String, QuestProgress> entry : questProgress.entrySet()) {
			progress.method_10566(entry.getKey(), entry.getValue().toNbt());
		}
		nbt.method_10566("questProgress", progress);

		class_2487 counters = new class_2487();
		for (Map.Entry<String, Integer> entry : normalStatCounters.entrySet()) {
			counters.method_10569(entry.getKey(), entry.getValue());
		}
		nbt.method_10566("normalStatCounters", counters);

		return nbt;
	}

	/**
	 * Rebuilds the object from the layout toNbt writes. The stored boolean values in the set
	 * compounds are never read; only the keys are collected.
	 */
	public static BattlePassPlayerData fromNbt(class_2487 nbt) {
		BattlePassPlayerData data = new BattlePassPlayerData(nbt.method_25926("playerId"));
		data.xp = nbt.method_10550("xp");
		data.tier = nbt.method_10550("tier");
		data.premium = nbt.method_10577("premium");

		class_2487 completed = nbt.method_10562("completedQuestIds");
		for (String key : completed.method_10541()) {
			data.completedQuestIds.add(key);
		}

		// Keys are parsed back into tier numbers, so "7" becomes 7. A key that is not a decimal
		// integer makes Integer.parseInt throw NumberFormatException, which stops the whole load.
		class_2487 free = nbt.method_10562("claimedFreeTiers");
		for (String key : free.method_10541()) {
			data.claimedFreeTiers.add(Integer.parseInt(key));
		}

		class_2487 premiumTiers = nbt.method_10562("claimedPremiumTiers");
		for (String key : premiumTiers.method_10541()) {
			data.claimedPremiumTiers.add(Integer.parseInt(key));
		}

		class_2487 freeRewards = nbt.method_10562("claimedFreeRewards");
		for (String key : freeRewards.method_10541()) {
			data.claimedFreeRewards.add(key);
		}

		class_2487 premiumRewards = nbt.method_10562("claimedPremiumRewards");
		for (String key : premiumRewards.method_10541()) {
			data.claimedPremiumRewards.add(key);
		}

		class_2487 progress = nbt.method_10562("questProgress");
		for (String key : progress.method_10541()) {
			data.questProgress.put(key, QuestProgress.fromNbt(progress.method_10562(key)));
		}

		class_2487 counters = nbt.method_10562("normalStatCounters");
		for (String key : counters.method_10541()) {
			data.normalStatCounters.put(key, counters.method_10550(key));
		}

		return data;
	}
}
