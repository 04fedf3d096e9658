/*
 * Keeps server-side battle pass progress: XP, derived tier, premium status and claimed rewards per
 * player. Per-player data comes from the BattlePassState tied to the player's server. A method
 * that changes that data marks the state dirty so it is saved, then calls sync. Sync recalculates
 * the tier from XP and sends the full snapshot to the client as JSON. Config is read from
 * ConfigManager.get() on each call, so a reload takes effect without restarting. Claims are
 * recorded per track as "tier:index" strings.
 */
package com.obnevio.battlepass;

import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.config.RewardDefinitionAdapter;
import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.data.BattlePassState;
import com.obnevio.battlepass.network.BattlePassNetworking;
import com.obnevio.battlepass.network.ClientBattlePassSnapshot;
import com.obnevio.battlepass.quests.BountyManager;
import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.rewards.RewardDefinition;
import com.obnevio.battlepass.rewards.RewardDistributor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class BattlePassManager {
    /**
     * Uses the same RewardDefinition adapter as the client's Gson, so snapshots serialized here
     * deserialize there.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(RewardDefinition.class, new RewardDefinitionAdapter())
            .create();

    private final RewardDistributor rewardDistributor = new RewardDistributor();
    private final BountyManager bountyManager;

    public BattlePassManager(BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    public BattlePassPlayerData getPlayerData(class_3222 player) {
        // Entries are keyed by the player's UUID inside the state belonging to the player's
        // current server.
        return BattlePassState.get(player.method_5682()).getPlayer(player.method_5667());
    }

    public void addXP(class_3222 player, int amount) {
        if (amount <= 0) {
            return;
        }

        BattlePassPlayerData data = getPlayerData(player);
        int previousTier = data.tier;
        data.xp += amount;
        // The tier is recomputed from total XP rather than incremented, so one large grant can
        // jump several tiers at once.
        data.tier = calculateTier(data.xp, ConfigManager.get());
        markDirty(player);
        sync(player);
        player.method_7353(class_2561.method_43470("+" + amount + " BPXP (Tier " + data.tier + ")"), false);
    }

    public void reset(class_3222 player) {
        BattlePassPlayerData data = getPlayerData(player);
        data.reset();
        markDirty(player);
        sync(player);
    }

    public void unlockPremium(class_3222 player) {
        BattlePassPlayerData data = getPlayerData(player);
        if (data.premium) {
            sync(player);
            return;
        }
        if (!ConfigManager.get().premiumEnabled) {
            player.method_7353(class_2561.method_43470("Premium rewards are disabled on this server."), false);
            sync(player);
            return;
        }

        // A negative configured cost is clamped to 0, which makes the unlock free.
        int cost = Math.max(0, ConfigManager.get().premiumUnlockDiamondCost);
        // The total is checked before anything is removed, so removeDiamonds is only reached when
        // the inventory holds at least the full cost.
        if (countDiamonds(player) < cost) {
            player.method_7353(class_2561.method_43471("text.battlepass.not_enough_diamonds"), false);
            sync(player);
            return;
        }

        removeDiamonds(player, cost);
        data.premium = true;
        markDirty(player);
        sync(player);
        player.method_7353(class_2561.method_43471("text.battlepass.premium_unlocked"), false);
    }

    public void claimReward(class_3222 player, String claimId) {
        if (claimId == null || claimId.isBlank()) {
            return;
        }

        // Accepted forms are "free:3" or "premium:3:1". For example, "premium:5:2" gives the
        // premium track, tier 5 and slot 2, while "free:5" defaults to slot 0. Any other track
        // word or part count is dropped without a message.
        String[] parts = claimId.split(":");
        if (parts.length < 2 || parts.length > 3) {
            return;
        }
        boolean premiumTrack = parts[0].equalsIgnoreCase("premium");
        boolean freeTrack = parts[0].equalsIgnoreCase("free");
        if (!premiumTrack && !freeTrack) {
            return;
        }

        int tier;
        try {
            tier = Integer.parseInt(parts[1]);
        } catch (NumberFormatException exception) {
            return;
        }
        int rewardIndex = 0;
        if (parts.length == 3) {
            try {
                rewardIndex = Integer.parseInt(parts[2]);
            } catch (NumberFormatException exception) {
                return;
            }
        }

        BattlePassPlayerData data = getPlayerData(player);
        // Out-of-range tiers get a message and a resync, so a stale client view is corrected.
        if (tier < 1 || tier > ConfigManager.get().maxTier()) {
            player.method_7353(class_2561.method_43470("That Battle Pass tier is not active on this server."), false);
            sync(player);
            return;
        }
        if (tier > data.tier) {
            player.method_7353(class_2561.method_43470("That Battle Pass tier is not unlocked yet."), false);
            return;
        }
        if (premiumTrack && !ConfigManager.get().premiumEnabled) {
            player.method_7353(class_2561.method_43470("Premium rewards are disabled on this server."), false);
            sync(player);
            return;
        }
        if (premiumTrack && !data.premium) {
            player.method_7353(class_2561.method_43470("Unlock Premium before claiming premium rewards."), false);
            return;
        }
        // Already-claimed is checked before the reward list is looked up, so a claimed slot
        // reports as claimed even if the config no longer defines it.
        if (isRewardClaimed(data, premiumTrack, tier, rewardIndex)) {
            player.method_7353(class_2561.method_43470("That reward was already claimed."), false);
            sync(player);
            return;
        }

        // Tier definitions are keyed by the tier number as a string, for example "5". A missing
        // tier yields an empty list, which fails the slot check below.
        BattlePassConfig.TierRewardDefinition rewards = ConfigManager.get().tiers.get(Integer.toString(tier));
        List<RewardDefinition> rewardList = rewards == null
                ? List.of()
                : premiumTrack ? rewards.premiumRewards : rewards.freeRewards;
        if (rewardIndex < 0 || rewardIndex >= rewardList.size()) {
            player.method_7353(class_2561.method_43470("That reward slot does not exist."), false);
            sync(player);
            return;
        }

        // The grant happens before the claim is recorded. If grant throws, the key is never added
        // and the data is not marked dirty.
        rewardDistributor.grant(player, rewardList.get(rewardIndex));
        claimedRewardSet(data, premiumTrack).add(rewardKey(tier, rewardIndex));
        markDirty(player);
        sync(player);
        player.method_7353(class_2561.method_43470("Claimed " + (premiumTrack ? "premium" : "free") + " tier " + tier + " reward."), false);
    }

    public void open(class_3222 player) {
        BattlePassNetworking.open(player);
        try {
            sync(player);
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to sync Battle Pass data while opening GUI", exception);
            player.method_7353(class_2561.method_43470("Battle Pass opened, but data failed to sync. Check the server log."), false);
        }
    }

    public void sync(class_3222 player) {
        try {
            BattlePassConfig config = ConfigManager.get();
            BattlePassPlayerData data = getPlayerData(player);

            // Recalculating on each sync keeps the stored tier matching the current XP thresholds,
            // even after a config reload changes them.
            int recalculatedTier = calculateTier(data.xp, config);
            if (data.tier != recalculatedTier) {
                data.tier = recalculatedTier;
                markDirty(player);
            }

            List<QuestDefinition> quests = bountyManager.activeBounties();
            long minutesRemaining = bountyManager.minutesRemaining(player.method_5682());
            ClientBattlePassSnapshot snapshot = ClientBattlePassSnapshot.from(data, config, quests, minutesRemaining);
            BattlePassNetworking.sync(player, GSON.toJson(snapshot));
        } catch (Exception exception) {
            // Errors are logged and swallowed, so callers such as addXP or claimReward continue
            // after a failed send.
            BattlePassMod.LOGGER.error("Failed to sync Battle Pass data for {}", player.method_7334().getName(), exception);
        }
    }

    public void markDirty(class_3222 player) {
        BattlePassState.get(player.method_5682()).method_80();
    }

    /**
     * Walks the cumulative thresholds until XP falls short. Example: with [100, 200, 300] and 250
     * XP, the running total 100 is reached (tier 1), then 300 is not, giving tier 1. With 600 XP
     * the result is 3, because the tier can never exceed the list length. Negative requirements
     * count as 0.
     */
    private int calculateTier(int xp, BattlePassConfig config) {
        int tier = 0;
        int runningTotal = 0;
        for (int required : config.xpRequiredPerTier) {
            runningTotal += Math.max(0, required);
            if (xp < runningTotal) {
                break;
            }
            tier++;
        }
        return tier;
    }

    private boolean isRewardClaimed(BattlePassPlayerData data, boolean premiumTrack, int tier, int rewardIndex) {
        // A tier recorded in the whole-tier set counts every slot of that tier as claimed,
        // whatever the index.
        if (premiumTrack ? data.claimedPremiumTiers.contains(tier) : data.claimedFreeTiers.contains(tier)) {
            return true;
        }
        return claimedRewardSet(data, premiumTrack).contains(rewardKey(tier, rewardIndex));
    }

    private Set<String> claimedRewardSet(BattlePassPlayerData data, boolean premiumTrack) {
        // Returns the player's live set, so adding to it changes the stored data directly.
        return premiumTrack ? data.claimedPremiumRewards : data.claimedFreeRewards;
    }

    private String rewardKey(int tier, int rewardIndex) {
        return tier + ":" + rewardIndex;
    }

    private int countDiamonds(class_3222 player) {
        return player.method_31548().method_18861(class_1802.field_8477);
    }

    private void removeDiamonds(class_3222 player, int amount) {
        int remaining = amount;
        // Takes diamonds from slots in index order, shrinking each diamond stack until the amount
        // is met. If fewer exist, the remainder is left untaken without an error, which is why
        // unlockPremium checks the count first.
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8477)) {
                int removed = Math.min(stack.method_7947(), remaining);
                stack.method_7934(removed);
                remaining -= removed;
            }
        }
    }
}
