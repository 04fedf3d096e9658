/*
 * Both the bp and battlepass command names run giveXP on one player; the amounts add into a single
 * stored total, 5 then 10, and the last chat line confirms it.
 */
package com.obnevio.battlepass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class BattlePassModTest {
    @Test
    void loadedFromItsModJsonRegistersBothCommandsAndGiveXpAddsXp() throws Exception {
        TestGame.start();
        class_3222 player = TestGame.join();

        TestGame.run(player, "bp giveXP 5");
        assertEquals(5, TestGame.data(player).xp);
        TestGame.run(player, "battlepass giveXP 5");
        assertEquals(10, TestGame.data(player).xp);
        assertEquals("Battle Pass XP added.", TestGame.lastChat(player));
    }
}
