// Stand-in for the trainer API's events; BATTLE_ENDED carries the battle's end state as its value.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.List;

public final class Events {
    public static final EventType<BattleEnded> BATTLE_ENDED = new EventType<>();

    private Events() {
    }

    public record BattleEnded(BattleState value) {
    }

    /** Winners and losers: player trainers (with their player) and NPC trainers. */
    public record BattleState(List<Object> winners, List<Object> losers) {
    }
}
