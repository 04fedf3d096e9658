/*
 * Selects which branch RewardDistributor.grant uses to deliver a reward.
 */
package com.obnevio.battlepass.rewards;

public enum RewardType {
    ITEM,
    POKEMON,
    COMMAND;
}
