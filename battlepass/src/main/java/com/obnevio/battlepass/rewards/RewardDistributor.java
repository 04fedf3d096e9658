/*
 * Delivers rewards to a player: grant dispatches on type to give items directly, spawn a Pokémon
 * through a built spawnpokemon command, or run a configured command. Commands run from the
 * player's own command source raised to permission level 4. Any failure is logged instead of
 * thrown, so one bad reward does not stop the rest of a list.
 */
package com.obnevio.battlepass.rewards;

import com.obnevio.battlepass.BattlePassMod;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class RewardDistributor {
    public void grant(class_3222 player, List<RewardDefinition> rewards) {
        for (RewardDefinition reward : rewards) {
            this.grant(player, reward);
        }
    }

    public void grant(class_3222 player, RewardDefinition reward) {
        // Rewards with no reward or no type are skipped silently.
        if (reward == null || reward.type == null) {
            return;
        }
        switch (reward.type) {
            case ITEM -> this.grantItem(player, reward);
            case POKEMON -> this.grantPokemon(player, reward);
            case COMMAND -> this.runCommand(player, reward.command);
        }
    }

    private void grantItem(class_3222 player, RewardDefinition reward) {
        // A null id is parsed as an empty string; ids that fail to parse get a chat message and no
        // item.
        class_2960 id = class_2960.method_12829(reward.id == null ? "" : reward.id);
        if (id == null) {
            player.method_7353(class_2561.method_43470("Invalid battle pass item reward: " + reward.id), false);
            return;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // An unregistered id resolves to this default item, which is reported to the player rather
        // than given.
        if (item == class_1802.field_8162) {
            player.method_7353(class_2561.method_43470("Unknown battle pass item reward: " + reward.id), false);
            return;
        }
        // Counts below 1 are raised to 1, and the total is split into stacks no larger than the
        // item's stack limit: 100 with a limit of 64 gives stacks of 64 and 36.
        int remaining = Math.max(1, reward.count);
        while (remaining > 0) {
            int stackSize = Math.min(remaining, item.method_7882());
            class_1799 stack = new class_1799(item, stackSize);
            // When insertion into the inventory reports failure, the stack is handed to
            // method_7328 instead.
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            remaining -= stackSize;
        }
    }

    private void grantPokemon(class_3222 player, RewardDefinition reward) {
        String species = this.safeCommandToken(reward.species);
        // Levels below 1 are raised to 1.
        int level = Math.max(1, reward.level);
        String command = reward.shiny ? "spawnpokemon shiny " + species + " level=" + level : "spawnpokemon " + species + " level=" + level;
        this.runCommand(player, command);
    }

    private void runCommand(class_3222 player, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        // A single leading slash is removed, so "/give" and "give" run the same command.
        String normalized = command.startsWith("/") ? command.substring(1) : command;
        try {
            class_2168 source = player.method_5671().method_9217().method_9206(4);
            player.method_5682().method_3734().method_44252(source, normalized);
        }
        catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to execute battle pass reward command: {}", command, exception);
        }
    }

    /**
     * Keeps only letters, digits, '_', ':' and '-', so "mr. mime" becomes "mrmime", and a null
     * species becomes pikachu.
     */
    private String safeCommandToken(String value) {
        if (value == null) {
            return "pikachu";
        }
        return value.replaceAll("[^a-zA-Z0-9_:-]", "");
    }
}
