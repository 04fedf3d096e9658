/*
 * Server-to-client packet, built by BattlePassNetworking.sync, that carries a JSON string supplied
 * by the caller.
 */
package com.obnevio.battlepass.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncBattlePassPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<SyncBattlePassPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("battlepass", "sync"));
    /**
     * Encoding writes only the json field, and decoding passes it straight to the constructor; the
     * text is not parsed or checked here.
     */
    public static final class_9139<class_9129, SyncBattlePassPayload> CODEC = class_9139.method_56434(class_9135.field_48554, SyncBattlePassPayload::json, SyncBattlePassPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
