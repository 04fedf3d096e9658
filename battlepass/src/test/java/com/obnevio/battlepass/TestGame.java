/*
 * start makes a fresh folder under target, launches the loader there and starts a server. join,
 * run and tick then drive that server and the single client, while data, chat and lastChat read
 * the results back.
 */
package com.obnevio.battlepass;

import com.obnevio.battlepass.data.BattlePassPlayerData;
import com.obnevio.battlepass.data.BattlePassState;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The host's part for tests: one game a test class (each class runs in its own process). */
public final class TestGame {
    /**
     * Temporary game folder; the config and world folders live under it.
     */
    public static Path folder;
    /**
     * Replaced by restart, so callers read it again after one.
     */
    public static MinecraftServer server;
    public static final class_310 CLIENT = class_310.method_1551();
    /**
     * Counter for unique names: Player1, Player2 and so on.
     */
    private static int players;

    private TestGame() {
    }

    public static void start(String... disabledMods) throws Exception {
        // createDirectories makes target first if it does not exist.
        folder = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "game");
        FabricLoader.launch(folder, disabledMods).initClient();
        restart();
    }

    /** A new server on the same world folder, as after a restart. */
    public static void restart() {
        server = new MinecraftServer(folder.resolve("world"));
        server.start();
    }

    /** A new player (level 4 unless given) bound to the client. */
    public static class_3222 join(int... level) {
        return server.method_3760().join("Player" + ++players, level.length > 0 ? level[0] : 4, CLIENT);
    }

    public static void run(class_3222 player, String command) {
        server.method_3734().method_44252(player.method_5671(), command);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The server ticks before the client on each step.
            server.tick();
            CLIENT.tick();
        }
    }

    public static BattlePassPlayerData data(class_3222 player) {
        return BattlePassState.get(server).getPlayer(player.method_5667());
    }

    public static List<String> chat(class_3222 player) {
        return player.messages().stream().map(class_2561::getString).toList();
    }

    public static String lastChat(class_3222 player) {
        List<String> chat = chat(player);
        // Empty string when the player has no messages.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
