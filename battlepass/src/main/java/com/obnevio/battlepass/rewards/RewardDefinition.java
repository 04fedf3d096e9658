/*
 * Describes one battle pass reward as a mutable set of public fields, of which only those relevant
 * to type are used. The item, pokemon and command factories set the type plus their own fields and
 * leave the rest at their defaults: count 1, level 5, not shiny.
 */
package com.obnevio.battlepass.rewards;

public class RewardDefinition {
    /**
     * ITEM is the type whenever none is set.
     */
    public RewardType type = RewardType.ITEM;
    public String id;
    public int count = 1;
    public String species;
    public int level = 5;
    public boolean shiny = false;
    public String command;

    public static RewardDefinition item(String id, int count) {
        RewardDefinition reward = new RewardDefinition();
        reward.type = RewardType.ITEM;
        reward.id = id;
        reward.count = count;
        return reward;
    }

    public static RewardDefinition pokemon(String species, int level, boolean shiny) {
        RewardDefinition reward = new RewardDefinition();
        reward.type = RewardType.POKEMON;
        reward.species = species;
        reward.level = level;
        reward.shiny = shiny;
        return reward;
    }

    public static RewardDefinition command(String command) {
        RewardDefinition reward = new RewardDefinition();
        reward.type = RewardType.COMMAND;
        reward.command = command;
        return reward;
    }
}
