/*
 * Builds one Brigadier command tree and registers it under two roots, "bp" and "battlepass", each
 * time the command registration callback fires. Running the bare root opens the pass for the
 * executing player and needs no permission. The giveXP, reset, reload and debugstats subcommands
 * each require permission level 2. They act only on the player or server taken from the command
 * source, and they delegate to BattlePassManager, BountyManager and ConfigManager. Every branch
 * returns 1 as its success result.
 */
package com.obnevio.battlepass;

import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.quests.BountyManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;

public final class BattlePassCommands {
    private BattlePassCommands() {
    }

    public static void register(BattlePassManager manager, BountyManager bountyManager) {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Each alias gets its own full tree from a separate commandRoot call, so the two roots
            // behave the same.
            dispatcher.register(commandRoot("bp", manager, bountyManager));
            dispatcher.register(commandRoot("battlepass", manager, bountyManager));
        });
    }

    private static LiteralArgumentBuilder<class_2168> commandRoot(
            String name,
            BattlePassManager manager,
            BountyManager bountyManager
    ) {
        return class_2170.method_9247(name)
                .executes(context -> {
                    // No requires() guard sits on the root, so any player who can run commands may
                    // open the pass.
                    class_3222 player = context.getSource().method_9207();
                    manager.open(player);
                    return 1;
                })
                .then(class_2170.method_9247("giveXP")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                .executes(context -> {
                                    // XP always goes to the player running the command; the tree
                                    // has no target-player argument.
                                    class_3222 player = context.getSource().method_9207();
                                    manager.addXP(player, IntegerArgumentType.getInteger(context, "amount"));
                                    // The false flag keeps this feedback from being broadcast to
                                    // other operators.
                                    context.getSource().method_9226(() -> class_2561.method_43471("text.battlepass.xp_added"), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("reset")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> {
                            class_3222 player = context.getSource().method_9207();
                            manager.reset(player);
                            context.getSource().method_9226(() -> class_2561.method_43471("text.battlepass.reset"), false);
                            return 1;
                        }))
                .then(class_2170.method_9247("reload")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> {
                            // Order matters here. The config is reloaded first, so the forced
                            // bounty reload and the per-player sync both read the new values.
                            // Syncing every online player then recalculates each stored tier
                            // against the new XP thresholds.
                            ConfigManager.reload();
                            bountyManager.forceReload(context.getSource().method_9211());
                            context.getSource().method_9211().method_3760().method_14571().forEach(manager::sync);
                            // Unlike the other subcommands, this feedback is broadcast to
                            // operators (true), since a reload affects the whole server.
                            context.getSource().method_9226(() -> class_2561.method_43471("text.battlepass.reload"), true);
                            return 1;
                        }))
                .then(class_2170.method_9247("debugstats")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> {
                            class_3222 player = context.getSource().method_9207();
                            player.method_7353(class_2561.method_43470("Battle Pass tracked Cobblemon stats:"), false);
                            // Prints one line per configured stat id. A tracker whose statIds list
                            // is null is skipped without output.
                            ConfigManager.get().normalStatTrackers.forEach(tracker -> {
                                if (tracker.statIds == null) return;
                                tracker.statIds.forEach(statId -> {
                                    class_2960 id = class_2960.method_12829(statId);
                                    // Ids that fail to parse and ids missing from the custom stat
                                    // registry are both reported as "not registered" rather than
                                    // throwing.
                                    if (id == null || !class_7923.field_41183.method_10250(id)) {
                                        player.method_7353(class_2561.method_43470("  " + statId + " = not registered"), false);
                                        return;
                                    }
                                    class_2960 registeredStat = class_7923.field_41183.method_10223(id);
                                    // The value is read from the executing player's own stat
                                    // handler, with 0 when the registry lookup yields null.
                                    int value = registeredStat == null ? 0 : player.method_14248().method_15025(class_3468.field_15419.method_14956(registeredStat));
                                    player.method_7353(class_2561.method_43470("  " + statId + " = " + value), false);
                                });
                            });
                            return 1;
                        }));
    }
}
