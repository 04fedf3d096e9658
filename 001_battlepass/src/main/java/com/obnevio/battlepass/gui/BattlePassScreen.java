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

/**
 * Client screen for the battle pass: a progress bar, the active quests and a pager of three tier
 * cards. Every frame it rebuilds its click and hover hit-boxes from what it just drew, so input
 * always matches the last frame.
 */
public class BattlePassScreen extends class_437 {
    /**
     * First tier shown in the reward pager, 1-based. It moves in steps of three and is clamped so
     * it never drops below 1 or shows a page starting past maxTier - 2.
     */
    private int rewardStartTier = 1;
    private final List<ClaimTarget> claimTargets = new ArrayList<>();
    private final List<RewardHoverTarget> hoverTargets = new ArrayList<>();

    public BattlePassScreen() {
        super(class_2561.method_43471("text.battlepass.title"));
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("< Rewards"), button -> {
            // Step back one page of three cards, stopping at tier 1. Re-running init rebuilds the
            // buttons so the premium button can appear or disappear with the latest snapshot.
            rewardStartTier = Math.max(1, rewardStartTier - 3);
            this.method_41843();
        }).method_46434(centerX - 230, this.field_22790 - 28, 92, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Rewards >"), button -> {
            ClientBattlePassSnapshot snap = BattlePassClient.snapshot();
            // Falls back to 25 tiers when nothing has synced yet, so paging still has an upper
            // limit.
            int maxTier = snap != null && snap.config != null ? snap.config.maxTier() : 25;
            // Clamp so the last page still shows three cards where possible. For example, with
            // maxTier 25 the start stops at 23, showing tiers 23-25. The outer max keeps the start
            // at 1 when maxTier is below 3.
            rewardStartTier = Math.min(Math.max(1, maxTier - 2), rewardStartTier + 3);
            this.method_41843();
        }).method_46434(centerX - 128, this.field_22790 - 28, 92, 20).method_46431());
        ClientBattlePassSnapshot snap = BattlePassClient.snapshot();
        // The unlock button is added only when a snapshot exists and premium is not yet owned.
        // Because this runs only at init, buying premium hides it only on the next re-init.
        if (snap != null && !snap.premium) {
            // With no config the label shows a cost of 0. The real cost check belongs to whoever
            // handles UnlockPremiumPayload.
            int cost = snap.config == null ? 0 : snap.config.premiumUnlockDiamondCost;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Unlock Premium (" + cost + " diamonds)"), button -> ClientPlayNetworking.send(new UnlockPremiumPayload()))
                    .method_46434(centerX + 40, this.field_22790 - 28, 178, 20).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF071014);
        // Hit-boxes are cleared before drawing and refilled by drawRewardSlots. A click therefore
        // tests only the slots drawn in the most recent frame, and stale targets from earlier
        // pages are never hit.
        claimTargets.clear();
        hoverTargets.clear();
        ClientBattlePassSnapshot snap = BattlePassClient.snapshot();
        if (snap != null && snap.config != null) {
            int pad = 16;
            int top = 14;
            int panelW = this.field_22789 - pad * 2;
            int panelH = this.field_22790 - 52;
            context.method_25294(pad, top, pad + panelW, top + panelH, 0xFF102028);
            context.method_25294(pad + 2, top + 2, pad + panelW - 2, top + panelH - 2, 0xFF172B34);
            context.method_49601(pad, top, panelW, panelH, 0xFF7FDBFF);
            context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 22, 0xFFFFFFFF);
            drawProgress(context, snap, pad + 14, top + 24, panelW - 28);
            drawNormalXp(context, snap, pad + 14, top + 62);
            // Left column width for quests, at least 340 or two fifths of the panel. It is capped
            // so the reward rail keeps about 330 px, but never below 260.
            int leftW = Math.min(Math.max(340, panelW * 2 / 5), Math.max(260, panelW - 330));
            drawQuests(context, snap, pad + 14, top + 94, leftW - 24);
            drawRewardRail(context, snap, pad + leftW + 10, top + 94, panelW - leftW - 24, panelH - 112);
            // Widgets draw after the panel so the buttons sit on top of it. The tooltip goes after
            // both so it covers everything.
            super.method_25394(context, mouseX, mouseY, delta);
            drawRewardTooltip(context, mouseX, mouseY);
            return;
        }
        context.method_25300(this.field_22793, "Battle Pass data has not synced yet.", this.field_22789 / 2, this.field_22790 / 2, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No default background; the render method draws its own backdrop.
    }

    @Override
    protected void method_57734(float delta) {
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        ClientBattlePassSnapshot snap = BattlePassClient.snapshot();
        int maxTier = snap != null && snap.config != null ? snap.config.maxTier() : 25;
        // Scrolling down (negative) pages forward and scrolling up pages back. Both use the same
        // clamps as the buttons. The event is always consumed.
        if (verticalAmount < 0) rewardStartTier = Math.min(Math.max(1, maxTier - 2), rewardStartTier + 3);
        else if (verticalAmount > 0) rewardStartTier = Math.max(1, rewardStartTier - 3);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (ClaimTarget target : claimTargets) {
                if (target.contains(mouseX, mouseY)) {
                    // The claim id has the form "premium:<tier>" or "free:<tier>", for example
                    // "free:7". Only tiers that passed canClaim during the last render have
                    // targets. The first matching slot wins, so at most one payload is sent per
                    // click.
                    ClientPlayNetworking.send(new ClaimRewardPayload((target.premium ? "premium:" : "free:") + target.tier));
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawProgress(class_332 context, ClientBattlePassSnapshot snap, int x, int y, int width) {
        BattlePassConfig config = snap.config;
        int tier = snap.tier;
        int currentTierStart = config.totalXpForTier(tier);
        int nextRequired = config.xpForNextTier(tier);
        // XP earned inside the current tier, floored at 0 in case the snapshot's xp is behind the
        // tier's start.
        int inTier = Math.max(0, snap.xp - currentTierStart);
        // A non-positive requirement, such as at the last tier, shows as a full bar instead of
        // dividing by zero. For example, 150 of 300 gives pct 0.5.
        float pct = nextRequired <= 0 ? 1.0f : Math.min(1.0f, (float) inTier / (float) nextRequired);
        context.method_25303(this.field_22793, "Tier " + tier + " / " + config.maxTier() + (snap.premium ? "  Premium unlocked" : ""), x, y, 0xFFFFFFFF);
        context.method_25294(x, y + 13, x + width, y + 27, 0xFF061014);
        context.method_49601(x, y + 13, width, 14, 0xFF37525E);
        // The fill starts one pixel inside the border, so it spans width - 2 at 100%.
        context.method_25294(x + 1, y + 14, x + 1 + (int) ((width - 2) * pct), y + 26, 0xFF35C2FF);
        context.method_25303(this.field_22793, inTier + " / " + nextRequired + " BPXP", x + 6, y + 16, 0xFFFFFFFF);
    }

    private void drawNormalXp(class_332 context, ClientBattlePassSnapshot snap, int x, int y) {
        var nx = snap.config.normalQuestXp;
        context.method_25303(this.field_22793, "Normal repeatable XP: capture +" + nx.captureXp + "  evolve +" + nx.evolutionXp + "  defeat +" + nx.defeatXp, x, y, 0xFFFFF3C4);
    }

    private void drawQuests(class_332 context, ClientBattlePassSnapshot snap, int x, int y, int width) {
        context.method_25303(this.field_22793, "Rotating Specialized Quests", x, y, 0xFFFFFFFF);
        context.method_25303(this.field_22793, "Rerolls in " + snap.specializedQuestMinutesRemaining + " min", x, y + 12, 0xFFFFD166);
        int line = y + 28;
        if (snap.activeQuests == null || snap.activeQuests.isEmpty()) {
            context.method_25303(this.field_22793, "No specialized quests active yet.", x, line, 0xFFFFD166);
            context.method_25303(this.field_22793, "Use /bp reload or restart once.", x, line + 12, 0xFFB6CDD6);
            return;
        }
        // Only the first bounty quest found is pulled to the top under its own header. The loop
        // below skips every bounty, so any extra bounties are not shown.
        var bounty = snap.activeQuests.stream().filter(this::isBountyQuest).findFirst().orElse(null);
        if (bounty != null) {
            context.method_25303(this.field_22793, "Bounty", x, line, 0xFFFFD166);
            line += 13;
            line = drawQuestLine(context, snap, bounty, x, line, width);
            line += 6;
            context.method_25303(this.field_22793, "Specialized", x, line, 0xFF7FDBFF);
            line += 13;
        }
        for (QuestDefinition quest : snap.activeQuests) {
            if (isBountyQuest(quest)) continue;
            line = drawQuestLine(context, snap, quest, x, line, width);
            // Stop with "..." once the text nears the bottom buttons, 54 px above the screen edge.
            if (line > this.field_22790 - 54) {
                context.method_25303(this.field_22793, "...", x, line, 0xFFAAAAAA);
                break;
            }
        }
    }

    private int drawQuestLine(class_332 context, ClientBattlePassSnapshot snap, QuestDefinition quest, int x, int line, int width) {
        var progress = snap.progressFor(quest.id);
        int color = progress.completed ? class_124.field_1060.method_532() : 0xFFE8E8E8;
        // Progress is capped at the requirement, so overshoot still shows "10/10".
        String label = quest.displayName + "  " + Math.min(progress.amount, quest.requiredAmount) + "/" + quest.requiredAmount + "  +" + quest.xpReward + " XP";
        int drawn = 0;
        // Wrap width is widened by 1/0.85 because the text is drawn at 0.85 scale. At most two
        // lines are drawn per quest, and any wrapped text after that is dropped.
        for (String wrapped : wrap(label, Math.max(1, (int) (width / 0.85f)))) {
            if (drawn >= 2) break;
            // A colour of 0 is replaced with the default grey, which guards against a formatting
            // colour without an RGB value.
            drawScaledText(context, wrapped, x, line, color == 0 ? 0xFFE8E8E8 : color, 0.85f);
            line += 10;
            drawn++;
        }
        return line + 3;
    }

    private boolean isBountyQuest(QuestDefinition quest) {
        // Bounty quests are recognised only by this id prefix.
        return quest.id != null && quest.id.startsWith("catch_random_species_1");
    }

    private void drawRewardRail(class_332 context, ClientBattlePassSnapshot snap, int x, int y, int width, int height) {
        context.method_25303(this.field_22793, "Rewards", x, y, 0xFF7FDBFF);
        context.method_25303(this.field_22793, "Tiers " + rewardStartTier + "-" + Math.min(snap.config.maxTier(), rewardStartTier + 2), x + 72, y, 0xFFB6CDD6);
        int gap = 8;
        int cardW = Math.max(92, (width - gap * 2) / 3);
        int cardH = Math.max(116, Math.min(height - 22, 160));
        int cardY = y + 18;
        for (int i = 0; i < 3; i++) {
            int tier = rewardStartTier + i;
            // The last page may hold fewer than three cards when maxTier is not a multiple of
            // three past the start.
            if (tier > snap.config.maxTier()) break;
            drawTierCard(context, snap, tier, x + i * (cardW + gap), cardY, cardW, cardH);
        }
    }

    private void drawTierCard(class_332 context, ClientBattlePassSnapshot snap, int tier, int x, int y, int width, int height) {
        boolean unlocked = snap.tier >= tier;
        int border = unlocked ? 0xFF35C2FF : 0xFF37525E;
        context.method_25294(x, y, x + width, y + height, 0xFF0B171D);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, unlocked ? 0xFF183845 : 0xFF13252D);
        context.method_49601(x, y, width, height, border);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 20, unlocked ? 0xFF1C6D82 : 0xFF243843);
        context.method_25300(this.field_22793, "TIER " + tier, x + width / 2, y + 7, 0xFFFFFFFF);
        // Tier rewards are keyed by the tier number as a string. A missing entry draws as an empty
        // track.
        var rewards = snap.config.tiers.get(Integer.toString(tier));
        var freeRewards = rewards == null ? List.<RewardDefinition>of() : rewards.freeRewards;
        var premiumRewards = rewards == null ? List.<RewardDefinition>of() : rewards.premiumRewards;

        int freeY = y + 30;
        context.method_25303(this.field_22793, "FREE " + claimText(snap, tier, false), x + 8, freeY, 0xFF7FDBFF);
        drawRewardSlots(context, snap, freeRewards, x + 8, freeY + 13, width - 16, tier, false);

        int premiumY = y + height / 2 + 8;
        context.method_25303(this.field_22793, "PREMIUM " + claimText(snap, tier, true), x + 8, premiumY, snap.premium ? 0xFFFFD166 : 0xFFB99D55);
        drawRewardSlots(context, snap, premiumRewards, x + 8, premiumY + 13, width - 16, tier, true);
    }

    private boolean canClaim(ClientBattlePassSnapshot snap, int tier, boolean premiumTrack) {
        // A slot is claimable when the tier is reached and not yet claimed, and, on the premium
        // track, premium is owned. claimText and boxColor repeat these checks in their own order,
        // so keep all three in step.
        return snap.tier >= tier && !snap.isClaimed(tier, premiumTrack) && (!premiumTrack || snap.premium);
    }

    private String claimText(ClientBattlePassSnapshot snap, int tier, boolean premiumTrack) {
        if (snap.isClaimed(tier, premiumTrack)) return "(claimed)";
        if (snap.tier < tier) return "(locked)";
        if (premiumTrack && !snap.premium) return "(premium)";
        return "(click)";
    }

    private int boxColor(ClientBattlePassSnapshot snap, int tier, boolean premiumTrack) {
        if (snap.isClaimed(tier, premiumTrack)) return 0xFF416929;
        if (snap.tier >= tier && (!premiumTrack || snap.premium)) return premiumTrack ? 0xFF7A5A25 : 0xFF1D5160;
        return 0xFF253139;
    }

    private void drawRewardSlots(class_332 context, ClientBattlePassSnapshot snap, List<RewardDefinition> rewards, int x, int y, int width, int tier, boolean premiumTrack) {
        int slot = 32;
        int gap = 6;
        // An empty reward list still draws one placeholder slot, so the card keeps its shape. It
        // gets no hover or claim target, so an empty track cannot be claimed from here.
        int count = rewards == null || rewards.isEmpty() ? 1 : rewards.size();
        int totalWidth = count * slot + Math.max(0, count - 1) * gap;
        // Centres the row of slots. When they overflow the card they are left-aligned instead of
        // starting off to the left.
        int startX = x + Math.max(0, (width - totalWidth) / 2);
        if (rewards == null || rewards.isEmpty()) {
            drawSlot(context, startX, y, slot, boxColor(snap, tier, premiumTrack), 0xFF899AA3);
            return;
        }
        for (int i = 0; i < rewards.size(); i++) {
            var reward = rewards.get(i);
            int slotX = startX + i * (slot + gap);
            int border = premiumTrack ? (snap.premium ? 0xFFFFD166 : 0xFF8A7647) : 0xFF7FDBFF;
            drawSlot(context, slotX, y, slot, boxColor(snap, tier, premiumTrack), border);
            class_1799 stack = stackFor(reward);
            context.method_51427(stack, slotX + 8, y + 8);
            if (reward.type == RewardType.ITEM && reward.count > 1) context.method_51432(this.field_22793, stack, slotX + 8, y + 8, Integer.toString(reward.count));
            if (snap.isClaimed(tier, premiumTrack)) context.method_25300(this.field_22793, "✓", slotX + slot - 7, y + 3, 0xFF9DFF7A);
            hoverTargets.add(new RewardHoverTarget(slotX, y, slot, slot, reward, premiumTrack));
            if (canClaim(snap, tier, premiumTrack)) claimTargets.add(new ClaimTarget(slotX, y, slot, slot, tier, premiumTrack));
        }
    }

    private void drawSlot(class_332 context, int x, int y, int size, int fill, int border) {
        context.method_25294(x, y, x + size, y + size, 0xFF071014);
        context.method_25294(x + 2, y + 2, x + size - 2, y + size - 2, fill);
        context.method_49601(x, y, size, size, border);
    }

    private class_1799 stackFor(RewardDefinition reward) {
        // Pokemon rewards use the Cobblemon poke ball as their icon when that item is registered,
        // and a fallback item otherwise. Command rewards get a fixed icon.
        if (reward.type == RewardType.POKEMON) return new class_1799(resolveItem("cobblemon:poke_ball", class_1802.field_8634));
        if (reward.type == RewardType.ITEM) return new class_1799(resolveItem(reward.id, class_1802.field_8077), Math.max(1, reward.count));
        return new class_1799(class_1802.field_8866);
    }

    private class_1792 resolveItem(String id, class_1792 fallback) {
        // Parsing returns null for a malformed id, and the registry check guards against unknown
        // ids. In both cases the fallback item is used.
        class_2960 identifier = class_2960.method_12829(id == null ? "" : id);
        if (identifier != null && class_7923.field_41178.method_10250(identifier)) return class_7923.field_41178.method_10223(identifier);
        return fallback;
    }

    private void drawRewardTooltip(class_332 context, int mouseX, int mouseY) {
        for (RewardHoverTarget target : hoverTargets) {
            if (target.contains(mouseX, mouseY)) {
                context.method_51434(this.field_22793, tooltipFor(target.reward), mouseX, mouseY);
                return;
            }
        }
    }

    private List<class_2561> tooltipFor(RewardDefinition reward) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43470(labelFor(reward, true)));
        if (reward.type == RewardType.POKEMON) tooltip.add(class_2561.method_43470("Pokemon reward"));
        return tooltip;
    }

    private void drawRewardLines(class_332 context, List<RewardDefinition> rewards, int x, int y, int width, int maxLines, int color, boolean inGameItemNames) {
        if (rewards == null || rewards.isEmpty()) {
            context.method_25303(this.field_22793, "No reward", x, y, 0xFF899AA3);
            return;
        }
        int line = y;
        int drawn = 0;
        for (RewardDefinition reward : rewards) {
            if (drawn >= maxLines) break;
            String label = labelFor(reward, inGameItemNames);
            for (String wrapped : wrap(label, Math.max(1, width))) {
                if (drawn >= maxLines) break;
                context.method_25303(this.field_22793, wrapped, x, line, color);
                line += 12;
                drawn++;
            }
        }
    }

    private String labelFor(RewardDefinition reward, boolean inGameItemNames) {
        return switch (reward.type) {
            case ITEM -> reward.count + "x " + (inGameItemNames ? itemName(reward.id) : compactId(reward.id));
            case POKEMON -> (reward.shiny ? "Shiny " : "") + reward.species + " Lv." + reward.level;
            case COMMAND -> "Command reward";
        };
    }

    private String itemName(String id) {
        class_2960 identifier = class_2960.method_12829(id == null ? "" : id);
        if (identifier != null && class_7923.field_41178.method_10250(identifier)) {
            class_1792 item = class_7923.field_41178.method_10223(identifier);
            return item.method_7848().getString();
        }
        return compactId(id);
    }

    private String compactId(String id) {
        if (id == null) return "unknown";
        int colon = id.indexOf(':');
        // Drops the namespace, so "minecraft:diamond" becomes "diamond". An id that ends in a
        // colon is kept unchanged.
        return colon >= 0 && colon + 1 < id.length() ? id.substring(colon + 1) : id;
    }

    private String trim(String text, int max) {
        if (text == null || text.length() <= max) return text;
        // Cuts to max characters, including the three dots of the ellipsis.
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Blank input yields one empty line so callers always get at least one line.
        if (text == null || text.isBlank()) {
            lines.add("");
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (this.field_22793.method_1727(candidate) <= maxWidth) {
                line = new StringBuilder(candidate);
            } else {
                if (!line.isEmpty()) lines.add(line.toString());
                // A single word wider than maxWidth is kept whole on its own line and never split.
                line = new StringBuilder(word);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    private void drawScaledText(class_332 context, String text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        // Scales the pose matrix, then divides the coordinates by the scale so the text still
        // lands at the unscaled x and y. Push and pop keep the scale from leaking into later
        // drawing.
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25303(this.field_22793, text, Math.round(x / scale), Math.round(y / scale), color);
        context.method_51448().method_22909();
    }

    private record ClaimTarget(int x, int y, int width, int height, int tier, boolean premium) {
        boolean contains(double mouseX, double mouseY) {
            // The bounds are inclusive on all edges, so a 32 px slot takes 33 px of pointer space.
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    private record RewardHoverTarget(int x, int y, int width, int height, RewardDefinition reward, boolean premium) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
