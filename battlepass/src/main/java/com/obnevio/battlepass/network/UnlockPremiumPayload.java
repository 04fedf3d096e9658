/*
 * Empty client-to-server packet; when it arrives, the server calls BattlePassManager.unlockPremium
 * for the sender.
 */
package com.obnevio.battlepass.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record UnlockPremiumPayload() implements class_8710 {
    public static final class_8710.class_9154<UnlockPremiumPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("battlepass", "unlock_premium"));
    /**
     * The codec is built on one shared instance because the record has no fields, so every decode
     * gives an equal value.
     */
    public static final class_9139<class_9129, UnlockPremiumPayload> CODEC = class_9139.method_56431(new UnlockPremiumPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
