// Stand-in for the trainer mod: opens its API instance, and on the game's behalf ends a battle that a player won
// against an NPC trainer (the API's BATTLE_ENDED, then the Pokemon mod's BATTLE_VICTORY with the trainer's team).
package com.gitlab.srcmc.rctmod;

import com.cobblemon.mod.common.Cobblemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.events.Events;
import java.util.List;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_3222;

public class RctMod implements ModInitializer {
    @Override
    public void onInitialize() {
        RCTApi.initInstance("rctmod");
    }

    public static void playerBeatTrainer(class_3222 player, TrainerNPC trainer) {
        Events.BattleState state = new Events.BattleState(List.of(new PlayerTrainer(player)), List.of(trainer));
        RCTApi.getInstance("rctmod").getEventContext().post(Events.BATTLE_ENDED, new Events.BattleEnded(state));
        Cobblemon.winBattle(player, trainer.getTeam(), trainer, false);
    }

    public record PlayerTrainer(class_3222 player) {
    }
}
