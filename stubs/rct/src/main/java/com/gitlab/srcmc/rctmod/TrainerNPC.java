// Stand-in for the trainer mod's NPC trainer entity and its team.
package com.gitlab.srcmc.rctmod;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.class_1297;

public class TrainerNPC extends class_1297 {
    private final List<Pokemon> team;

    public TrainerNPC(class_1297 near, List<Pokemon> team) {
        super(near.method_37908(), near.method_24515());
        this.team = team;
    }

    public List<Pokemon> getTeam() {
        return team;
    }
}
