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

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server-side progression: XP, tiers, premium unlock and reward claims, each change marked dirty
 * for saving and synced to the client.
 */
public class BattlePassManager {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(RewardDefinition.class, new RewardDefinitionAdapter())
            .create();

    private final RewardDistributor rewardDistributor = new RewardDistributor();
    private final BountyManager bountyManager;

    public BattlePassManager(BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    public BattlePassPlayerData getPlayerData(class_3222 player) {
        return BattlePassState.get(player.method_5682()).getPlayer(player.method_5667());
    }

    public void addXP(class_3222 player, int amount) {
        if (amount <= 0) {
            return;
        }
        BattlePassPlayerData data = getPlayerData(player);
        int previousTier = data.tier;
        data.xp += amount;
        // Tier is recomputed from total XP each time, so a config change to thresholds takes
        // effect on the next gain.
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
        // A negative configured cost is treated as free.
        int cost = Math.max(0, ConfigManager.get().premiumUnlockDiamondCost);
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
        // Claim ids have the form "free:N" or "premium:N"; any other shape is ignored silently.
        String[] parts = claimId.split(":");
        if (parts.length != 2) {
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
        BattlePassPlayerData data = getPlayerData(player);
        // Only tiers from 1 up to the player's current tier can be claimed.
        if (tier < 1 || tier > data.tier) {
            player.method_7353(class_2561.method_43470("That Battle Pass tier is not unlocked yet."), false);
            return;
        }
        if (premiumTrack && !data.premium) {
            player.method_7353(class_2561.method_43470("Unlock Premium before claiming premium rewards."), false);
            return;
        }
        // The claimed set doubles as the duplicate check: a failed add means the tier was already
        // claimed. It is recorded before rewards are granted.
        boolean added = premiumTrack ? data.claimedPremiumTiers.add(tier) : data.claimedFreeTiers.add(tier);
        if (!added) {
            player.method_7353(class_2561.method_43470("That reward was already claimed."), false);
            sync(player);
            return;
        }
        // A tier with no config entry is still marked claimed but grants nothing.
        BattlePassConfig.TierRewardDefinition rewards = ConfigManager.get().tiers.get(Integer.toString(tier));
        if (rewards != null) {
            rewardDistributor.grant(player, premiumTrack ? rewards.premiumRewards : rewards.freeRewards);
        }
        markDirty(player);
        sync(player);
        player.method_7353(class_2561.method_43470("Claimed " + (premiumTrack ? "premium" : "free") + " tier " + tier + " reward."), false);
    }

    public void open(class_3222 player) {
        BattlePassNetworking.open(player);
        // The open request is sent before syncing, so the screen opens even if building the
        // snapshot fails.
        try {
            sync(player);
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to sync Battle Pass data while opening GUI", exception);
            player.method_7353(class_2561.method_43470("Battle Pass opened, but data failed to sync. Check the server log."), false);
        }
    }

    /**
     * Also advances bounty rotation before building the snapshot. Errors are logged and swallowed,
     * so the catch in open only sees what escapes this one.
     */
    public void sync(class_3222 player) {
        try {
            BattlePassConfig config = ConfigManager.get();
            bountyManager.tick(player.method_5682());
            List<QuestDefinition> quests = bountyManager.activeBounties();
            long minutesRemaining = bountyManager.minutesRemaining(player.method_5682());
            ClientBattlePassSnapshot snapshot = ClientBattlePassSnapshot.from(getPlayerData(player), config, quests, minutesRemaining);
            BattlePassNetworking.sync(player, GSON.toJson(snapshot));
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to sync Battle Pass data for {}", player.method_7334().getName(), exception);
        }
    }

    public void markDirty(class_3222 player) {
        BattlePassState.get(player.method_5682()).method_80();
    }

    /**
     * Tier is the count of cumulative thresholds reached. For thresholds 100, 200, 300 and 250 XP:
     * totals 100, 300, 600, so tier 1. Negative requirements count as 0.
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

    private int countDiamonds(class_3222 player) {
        return player.method_31548().method_18861(class_1802.field_8477);
    }

    /**
     * Shrinks diamond stacks slot by slot until the amount is removed. Callers check the count
     * first, so the full cost is always available.
     */
    private void removeDiamonds(class_3222 player, int amount) {
        int remaining = amount;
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
