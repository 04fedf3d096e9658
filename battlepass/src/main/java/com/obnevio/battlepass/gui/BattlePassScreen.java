/*
 * Draws a full-screen battle pass view from the client's latest synced snapshot and turns clicks
 * on claimable reward slots into claim requests sent to the server. Each render reads
 * BattlePassClient.snapshot(), then draws the tier progress bar, the repeatable XP line, the quest
 * list and a rail of up to three tier cards. While drawing the cards it rebuilds the claim and
 * hover hit-box lists. Clicks and tooltips test the mouse against those lists, so they act on what
 * the last render drew. Paging buttons and the mouse wheel move the first shown tier by three, and
 * an optional button sends the premium unlock request.
 */
package com.obnevio.battlepass.gui;

import com.obnevio.battlepass.BattlePassClient;
import com.obnevio.battlepass.config.BattlePassConfig;
import com.obnevio.battlepass.network.ClaimRewardPayload;
import com.obnevio.battlepass.network.ClientBattlePassSnapshot;
import com.obnevio.battlepass.network.UnlockPremiumPayload;
import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.rewards.RewardDefinition;
import com.obnevio.battlepass.rewards.RewardType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class BattlePassScreen extends class_437 {
    /**
     * First tier shown on the reward rail, starting at 1. Paging, scrolling and each render clamp
     * it to between 1 and maxTier - 2, so the last page still shows three tiers.
     */
    private int rewardStartTier = 1;
    /**
     * Rebuilt on every render from the slots that canClaim accepts. Clicks are tested against the
     * list left by the most recent frame.
     */
    private final List<ClaimTarget> claimTargets = new ArrayList<>();
    /**
     * Every reward slot drawn in the last frame, claimable or not, used only to choose the
     * tooltip.
     */
    private final List<RewardHoverTarget> hoverTargets = new ArrayList<>();

    public BattlePassScreen() {
        super(class_2561.method_43471("text.battlepass.title"));
    }

    @Override
    protected void method_25426() {
        // All buttons sit on one row 28 pixels above the bottom edge, placed relative to the
        // horizontal center.
        int center = field_22789 / 2;
        method_37063(class_4185.method_46430(class_2561.method_43470("< Rewards"), button -> {
                    // Steps back one page of three tiers and never goes below 1, so from 2 it
                    // lands on 1.
                    rewardStartTier = Math.max(1, rewardStartTier - 3);
                    // Re-runs init so the widget set is rebuilt after the page changes.
                    method_41843();
                })
                .method_46434(center - 230, field_22790 - 28, 92, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Rewards >"), button -> {
                    ClientBattlePassSnapshot current = BattlePassClient.snapshot();
                    // Falls back to 25 tiers when nothing has synced yet, so paging still has a
                    // bound.
                    int maxTier = current != null && current.config != null ? current.config.maxTier() : 25;
                    // With 25 tiers the pages go 1, 4, ... 22, and then min(23, 25) = 23, so the
                    // last page ends exactly on tier 25.
                    rewardStartTier = Math.min(Math.max(1, maxTier - 2), rewardStartTier + 3);
                    method_41843();
                })
                .method_46434(center - 128, field_22790 - 28, 92, 20)
                .method_46431());

        ClientBattlePassSnapshot snapshot = BattlePassClient.snapshot();
        // Checked only when init runs, so the unlock button appears only if premium is enabled and
        // not yet owned at that moment.
        if (snapshot != null && snapshot.config != null && snapshot.config.premiumEnabled && !snapshot.premium) {
            int cost = snapshot.config.premiumUnlockDiamondCost;
            method_37063(class_4185.method_46430(
                        class_2561.method_43470("Unlock Premium (" + cost + " diamonds)"),
                        button -> ClientPlayNetworking.send(new UnlockPremiumPayload())
                    )
                    .method_46434(center + 40, field_22790 - 28, 178, 20)
                    .method_46431());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole screen before anything else, since the default background hooks below
        // draw nothing.
        context.method_25294(0, 0, field_22789, field_22790, -16314348);
        // Hit boxes from the previous frame are dropped here and refilled while the tier cards are
        // drawn.
        claimTargets.clear();
        hoverTargets.clear();

        ClientBattlePassSnapshot snapshot = BattlePassClient.snapshot();
        if (snapshot == null || snapshot.config == null) {
            context.method_25300(field_22793, "Battle Pass data has not synced yet.", field_22789 / 2, field_22790 / 2, -1);
            super.method_25394(context, mouseX, mouseY, delta);
            return;
        }
        // Pulls the page back into range if the synced maxTier is smaller than the current start,
        // e.g. maxTier 10 with start 22 gives 8.
        rewardStartTier = Math.min(rewardStartTier, Math.max(1, snapshot.config.maxTier() - 2));

        int panelX = 16;
        int panelY = 14;
        int panelW = field_22789 - 32;
        int panelH = field_22790 - 52;
        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, -15720408);
        context.method_25294(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2, -15258828);
        context.method_49601(panelX, panelY, panelW, panelH, -8397825);

        context.method_27534(field_22793, field_22785, field_22789 / 2, 22, -1);
        drawProgress(context, snapshot, panelX + 14, panelY + 24, panelW - 28);
        drawNormalXp(context, snapshot, panelX + 14, panelY + 62);
        // Width of the quest column. With panelW 600 it gives min(340, 270) = 270, and with panelW
        // 900 it gives min(360, 570) = 360, so the reward rail keeps most of the room on narrow
        // screens.
        int leftW = Math.min(Math.max(340, panelW * 2 / 5), Math.max(260, panelW - 330));
        drawQuests(context, snapshot, panelX + 14, panelY + 94, leftW - 24);
        drawRewardRail(context, snapshot, panelX + leftW + 10, panelY + 94, panelW - leftW - 24, panelH - 112);
        // The tooltip is drawn after the widgets so it sits on top of them.
        super.method_25394(context, mouseX, mouseY, delta);
        drawRewardTooltip(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected void method_57734(float delta) {
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        ClientBattlePassSnapshot snapshot = BattlePassClient.snapshot();
        int maxTier = snapshot != null && snapshot.config != null ? snapshot.config.maxTier() : 25;
        // A negative vertical amount advances the page and a positive one goes back, each clamped
        // exactly like the paging buttons. The event is always reported as handled.
        if (verticalAmount < 0) {
            rewardStartTier = Math.min(Math.max(1, maxTier - 2), rewardStartTier + 3);
        } else if (verticalAmount > 0) {
            rewardStartTier = Math.max(1, rewardStartTier - 3);
        }
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button claims. The first claim target containing the cursor wins, and
        // one payload is sent per click.
        if (button == 0) {
            for (ClaimTarget target : claimTargets) {
                if (target.contains(mouseX, mouseY)) {
                    // Payload string is track, tier and reward index joined by colons, e.g.
                    // "free:5:1" or "premium:5:0".
                    ClientPlayNetworking.send(new ClaimRewardPayload((target.premium ? "premium:" : "free:") + target.tier + ":" + target.rewardIndex));
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawProgress(class_332 context, ClientBattlePassSnapshot snapshot, int x, int y, int width) {
        BattlePassConfig config = snapshot.config;
        int tier = snapshot.tier;
        int currentTierStart = config.totalXpForTier(tier);
        int nextRequired = config.xpForNextTier(tier);
        // XP earned inside the current tier, never negative. For example, xp 375 with the tier
        // starting at 300 gives 75.
        int inTier = Math.max(0, snapshot.xp - currentTierStart);
        // Continuing the example, 75 of a required 150 gives 0.5 of the bar. A non-positive
        // requirement shows the bar as full.
        float pct = nextRequired <= 0 ? 1.0F : Math.min(1.0F, inTier / (float) nextRequired);
        String premiumText = config.premiumEnabled ? (snapshot.premium ? "  Premium unlocked" : "") : "  Premium disabled";
        context.method_25303(field_22793, "Tier " + tier + " / " + config.maxTier() + premiumText, x, y, -1);
        context.method_25294(x, y + 13, x + width, y + 27, -16379884);
        context.method_49601(x, y + 13, width, 14, -13151650);
        // The fill stays 1 pixel inside the border, so its width is (width - 2) * pct.
        context.method_25294(x + 1, y + 14, x + 1 + (int) ((width - 2) * pct), y + 26, -13253889);
        context.method_25303(field_22793, inTier + " / " + nextRequired + " BPXP", x + 6, y + 16, -1);
    }

    private void drawNormalXp(class_332 context, ClientBattlePassSnapshot snapshot, int x, int y) {
        var xp = snapshot.config.normalQuestXp;
        context.method_25303(field_22793, "Normal repeatable XP: capture +" + xp.captureXp + "  evolve +" + xp.evolutionXp + "  defeat +" + xp.defeatXp, x, y, -3132);
    }

    private void drawQuests(class_332 context, ClientBattlePassSnapshot snapshot, int x, int y, int width) {
        context.method_25303(field_22793, "Rotating Specialized Quests", x, y, -1);
        context.method_25303(field_22793, "Rerolls in " + snapshot.specializedQuestMinutesRemaining + " min", x, y + 12, -11930);
        int line = y + 28;
        // Null and empty quest lists both show the hint text instead of quests.
        if (snapshot.activeQuests == null || snapshot.activeQuests.isEmpty()) {
            context.method_25303(field_22793, "No specialized quests active yet.", x, line, -11930);
            context.method_25303(field_22793, "Use /bp reload or restart once.", x, line + 12, -4796970);
            return;
        }
        QuestDefinition bounty = null;
        // Only the first quest matching the bounty prefix is shown under the Bounty header.
        for (QuestDefinition quest : snapshot.activeQuests) {
            if (isBountyQuest(quest)) {
                bounty = quest;
                break;
            }
        }
        if (bounty != null) {
            context.method_25303(field_22793, "Bounty", x, line, -11930);
            line += 13;
            line = drawQuestLine(context, snapshot, bounty, x, line, width);
            line += 6;
            context.method_25303(field_22793, "Specialized", x, line, -8397825);
            line += 13;
        }
        for (QuestDefinition quest : snapshot.activeQuests) {
            // Every quest with the bounty prefix is left out of the Specialized list, including
            // any beyond the first.
            if (isBountyQuest(quest)) {
                continue;
            }
            line = drawQuestLine(context, snapshot, quest, x, line, width);
            // Stops once the cursor passes 54 pixels above the bottom edge and marks the cut with
            // "...".
            if (line > field_22790 - 54) {
                context.method_25303(field_22793, "...", x, line, -5592406);
                break;
            }
        }
    }

    private int drawQuestLine(class_332 context, ClientBattlePassSnapshot snapshot, QuestDefinition quest, int x, int line, int width) {
        // progressFor is used without a null check, so it must always return a progress object.
        ClientBattlePassSnapshot.ClientQuestProgress progress = snapshot.progressFor(quest.id);
        int color = progress.completed ? class_124.field_1060.method_532() : -1513240;
        // Shown amount is capped at the requirement, so overshooting progress still reads as,
        // e.g., 10/10.
        String label = quest.displayName + "  " + Math.min(progress.amount, quest.requiredAmount) + "/" + quest.requiredAmount + "  +" + quest.xpReward + " XP";
        int drawn = 0;
        // At most two wrapped lines per quest, drawn at 85% scale
        for (String wrapped : wrap(label, Math.max(1, (int) (width / 0.85F)))) {
            if (drawn >= 2) {
                break;
            }
            drawScaledText(context, wrapped, x, line, color == 0 ? -1513240 : color, 0.85F);
            line += 10;
            drawn++;
        }
        // Each drawn line advances 10 pixels and each quest adds 3 more, and the returned y is
        // where the next quest starts.
        line += 3;
        return line;
    }

    private boolean isBountyQuest(QuestDefinition quest) {
        return quest.id != null && quest.id.startsWith("catch_random_species_1");
    }

    private void drawRewardRail(class_332 context, ClientBattlePassSnapshot snapshot, int x, int y, int width, int height) {
        context.method_25303(field_22793, "Rewards", x, y, -8397825);
        context.method_25303(field_22793, "Tiers " + rewardStartTier + "-" + Math.min(snapshot.config.maxTier(), rewardStartTier + 2), x + 72, y, -4796970);

        int cardGap = 8;
        int cardCount = 3;
        // Three cards share the width minus two 8-pixel gaps, with a minimum of 92 each, e.g.
        // width 400 gives (400 - 16) / 3 = 128.
        int cardW = Math.max(92, (width - cardGap * (cardCount - 1)) / cardCount);
        // Card height is height - 22 capped at 160 but never below 116, so it can overflow a very
        // short panel.
        int cardH = Math.max(116, Math.min(height - 22, 160));
        int cardY = y + 18;
        for (int i = 0; i < cardCount; i++) {
            int tier = rewardStartTier + i;
            // Near the end of the pass fewer than three cards are drawn.
            if (tier > snapshot.config.maxTier()) {
                break;
            }
            drawTierCard(context, snapshot, tier, x + i * (cardW + cardGap), cardY, cardW, cardH);
        }
    }

    private void drawTierCard(class_332 context, ClientBattlePassSnapshot snapshot, int tier, int x, int y, int width, int height) {
        // A tier counts as unlocked once the player's tier is at least this tier.
        boolean unlocked = snapshot.tier >= tier;
        int border = unlocked ? -13253889 : -13151650;
        context.method_25294(x, y, x + width, y + height, -16050403);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, unlocked ? -15189947 : -15522515);
        context.method_49601(x, y, width, height, border);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 20, unlocked ? -14914174 : -14403517);
        context.method_25300(field_22793, "TIER " + tier, x + width / 2, y + 7, -1);

        // Tier rewards are keyed by the tier number as a string. A missing tier shows empty free
        // and premium tracks.
        BattlePassConfig.TierRewardDefinition rewards = snapshot.config.tiers.get(Integer.toString(tier));
        List<RewardDefinition> free = rewards == null ? List.of() : rewards.freeRewards;
        List<RewardDefinition> premium = rewards == null ? List.of() : rewards.premiumRewards;
        int freeY = y + 30;
        context.method_25303(field_22793, "FREE " + claimText(snapshot, free, tier, false), x + 8, freeY, -8397825);
        drawRewardSlots(context, snapshot, free, x + 8, freeY + 13, width - 16, tier, false);

        if (snapshot.config.premiumEnabled) {
            // The premium track starts just below the card's vertical middle, and the whole
            // section is hidden when premium is disabled.
            int premiumY = y + height / 2 + 8;
            context.method_25303(field_22793, "PREMIUM", x + 8, premiumY, snapshot.premium ? -11930 : -4612779);
            drawRewardSlots(context, snapshot, premium, x + 8, premiumY + 13, width - 16, tier, true);
        }
    }

    private boolean canClaim(ClientBattlePassSnapshot snapshot, int tier, int rewardIndex, boolean premiumTrack) {
        // A reward is claimable only if its tier is reached and that index is not already claimed.
        if (snapshot.tier < tier || snapshot.isClaimed(tier, rewardIndex, premiumTrack)) {
            return false;
        }
        // Premium rewards further need premium enabled and owned, while free rewards pass here.
        return !premiumTrack || snapshot.config.premiumEnabled && snapshot.premium;
    }

    private String claimText(ClientBattlePassSnapshot snapshot, List<RewardDefinition> rewards, int tier, boolean premiumTrack) {
        // A track counts as claimed if it is flagged as a whole or every reward index in it is
        // claimed. An empty reward list never counts through the per-index check.
        if (snapshot.isClaimed(tier, premiumTrack) || !rewards.isEmpty() && IntStream.range(0, rewards.size()).allMatch(index -> snapshot.isClaimed(tier, index, premiumTrack))) {
            return "(claimed)";
        }
        if (snapshot.tier < tier) {
            return "(locked)";
        }
        if (premiumTrack && !snapshot.premium) {
            return "(premium)";
        }
        return "(click)";
    }

    private int boxColor(ClientBattlePassSnapshot snapshot, int tier, int rewardIndex, boolean premiumTrack) {
        if (snapshot.isClaimed(tier, rewardIndex, premiumTrack)) {
            return -12490455;
        }
        // Same unlock rule as canClaim, so a coloured box matches a slot that accepts clicks.
        if (snapshot.tier >= tier && (!premiumTrack || snapshot.config.premiumEnabled && snapshot.premium)) {
            return premiumTrack ? -8758747 : -14855840;
        }
        return -14339783;
    }

    private void drawRewardSlots(class_332 context, ClientBattlePassSnapshot snapshot, List<RewardDefinition> rewards, int x, int y, int width, int tier, boolean premiumTrack) {
        int slotSize = 32;
        int gap = 6;
        // An empty or null track still reserves one slot so the card layout stays the same.
        int count = rewards == null || rewards.isEmpty() ? 1 : rewards.size();
        int totalWidth = count * slotSize + Math.max(0, count - 1) * gap;
        // Centers the slot row, e.g. 2 slots take 32 + 6 + 32 = 70 pixels, so in 112 pixels the
        // row starts 21 pixels in.
        int startX = x + Math.max(0, (width - totalWidth) / 2);

        if (rewards == null || rewards.isEmpty()) {
            drawSlot(context, startX, y, slotSize, -14339783, -7759197);
            return;
        }
        for (int i = 0; i < rewards.size(); i++) {
            RewardDefinition reward = rewards.get(i);
            int slotX = startX + i * (slotSize + gap);
            int border = premiumTrack ? (snapshot.premium ? -11930 : -7702969) : -8397825;
            drawSlot(context, slotX, y, slotSize, boxColor(snapshot, tier, i, premiumTrack), border);
            class_1799 stack = stackFor(reward);
            // The item icon is inset 8 pixels so it sits centered in the 32-pixel slot.
            context.method_51427(stack, slotX + 8, y + 8);
            // A count label is drawn only for item rewards above 1.
            if (reward.type == RewardType.ITEM && reward.count > 1) {
                context.method_51432(field_22793, stack, slotX + 8, y + 8, Integer.toString(reward.count));
            }
            // Every slot gets a hover target, but only claimable ones also get a claim target, so
            // locked rewards still show tooltips.
            hoverTargets.add(new RewardHoverTarget(slotX, y, slotSize, slotSize, reward, premiumTrack));
            if (canClaim(snapshot, tier, i, premiumTrack)) {
                claimTargets.add(new ClaimTarget(slotX, y, slotSize, slotSize, tier, i, premiumTrack));
            }
        }
    }

    private void drawSlot(class_332 context, int x, int y, int size, int fill, int border) {
        context.method_25294(x, y, x + size, y + size, -16314348);
        context.method_25294(x + 2, y + 2, x + size - 2, y + size - 2, fill);
        context.method_49601(x, y, size, size, border);
    }

    private class_1799 stackFor(RewardDefinition reward) {
        // Pokemon rewards show a registry item looked up by id, falling back to a fixed item when
        // that id is not registered.
        if (reward.type == RewardType.POKEMON) {
            return new class_1799(resolveItem("cobblemon:poke_ball", class_1802.field_8634));
        }
        if (reward.type == RewardType.ITEM) {
            // Item rewards show their own item, or a fixed fallback if the id is unknown, with a
            // stack size of at least 1.
            return new class_1799(resolveItem(reward.id, class_1802.field_8077), Math.max(1, reward.count));
        }
        return new class_1799(class_1802.field_8866);
    }

    private class_1792 resolveItem(String id, class_1792 fallback) {
        // A null id is parsed as an empty string, and an unparseable or unregistered id returns
        // the fallback.
        class_2960 identifier = class_2960.method_12829(id == null ? "" : id);
        if (identifier != null && class_7923.field_41178.method_10250(identifier)) {
            return class_7923.field_41178.method_10223(identifier);
        }
        return fallback;
    }

    private void drawRewardTooltip(class_332 context, int mouseX, int mouseY) {
        for (RewardHoverTarget target : hoverTargets) {
            // Only the first slot under the cursor gets a tooltip.
            if (target.contains(mouseX, mouseY)) {
                context.method_51434(field_22793, tooltipFor(target.reward), mouseX, mouseY);
                return;
            }
        }
    }

    private List<class_2561> tooltipFor(RewardDefinition reward) {
        List<class_2561> tooltip = new ArrayList<>();
        // Tooltips use the item's in-game name rather than the compact id.
        tooltip.add(class_2561.method_43470(labelFor(reward, true)));
        if (reward.type == RewardType.POKEMON) {
            tooltip.add(class_2561.method_43470("Pokemon reward"));
        }
        return tooltip;
    }

    private void drawRewardLines(class_332 context, List<RewardDefinition> rewards, int x, int y, int width, int maxLines, int color, boolean inGameItemNames) {
        if (rewards == null || rewards.isEmpty()) {
            context.method_25303(field_22793, "No reward", x, y, -7759197);
            return;
        }
        int line = y;
        int drawn = 0;
        for (RewardDefinition reward : rewards) {
            if (drawn >= maxLines) {
                return;
            }
            String label = labelFor(reward, inGameItemNames);
            for (String wrapped : wrap(label, Math.max(1, width))) {
                if (drawn >= maxLines) {
                    return;
                }
                context.method_25303(field_22793, wrapped, x, line, color);
                line += 12;
                drawn++;
            }
        }
    }

    private String labelFor(RewardDefinition reward, boolean inGameItemNames) {
        return switch (reward.type) {
            // Item labels read as count, then "x ", then the name, e.g. "3x diamond" when the
            // compact id is used.
            case ITEM -> reward.count + "x " + (inGameItemNames ? itemName(reward.id) : compactId(reward.id));
            case COMMAND -> "Command reward";
            case POKEMON -> (reward.shiny ? "Shiny " : "") + reward.species + " Lv." + reward.level;
        };
    }

    private String itemName(String id) {
        class_2960 identifier = class_2960.method_12829(id == null ? "" : id);
        // Unregistered ids fall back to the compact form of the id.
        if (identifier != null && class_7923.field_41178.method_10250(identifier)) {
            class_1792 item = class_7923.field_41178.method_10223(identifier);
            return item.method_7848().getString();
        }
        return compactId(id);
    }

    private String compactId(String id) {
        if (id == null) {
            return "unknown";
        }
        int colon = id.indexOf(':');
        // Keeps the part after the first colon, so "minecraft:diamond" becomes "diamond", while
        // "minecraft:" is returned whole because nothing follows the colon.
        return colon >= 0 && colon + 1 < id.length() ? id.substring(colon + 1) : id;
    }

    private String trim(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Null or blank text yields one empty line, so callers always get at least one entry.
        if (text == null || text.isBlank()) {
            lines.add("");
            return lines;
        }
        StringBuilder line = new StringBuilder();
        // Splits on single spaces and packs words greedily by pixel width. A word wider than
        // maxWidth still gets a line of its own.
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (field_22793.method_1727(candidate) <= maxWidth) {
                line = new StringBuilder(candidate);
            } else {
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                }
                line = new StringBuilder(word);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    private void drawScaledText(class_332 context, String text, int x, int y, int color, float scale) {
        // The matrix push and pop keep the scale from leaking into later drawing.
        context.method_51448().method_22903();
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The coordinates are divided by the scale so that, once scaled, the text lands at x, y.
        context.method_25303(field_22793, text, Math.round(x / scale), Math.round(y / scale), color);
        context.method_51448().method_22909();
    }

    private record ClaimTarget(int x, int y, int width, int height, int tier, int rewardIndex, boolean premium) {
        boolean contains(double mouseX, double mouseY) {
            // Edges are inclusive, so a slot's far border also counts as inside.
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    private record RewardHoverTarget(int x, int y, int width, int height, RewardDefinition reward, boolean premium) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
