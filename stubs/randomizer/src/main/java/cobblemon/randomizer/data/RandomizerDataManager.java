// Stand-in for the randomizer mod's per-player data: each owned Pokemon's randomized types.
package cobblemon.randomizer.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RandomizerDataManager {
    private static final Map<UUID, PlayerData> PLAYERS = new HashMap<>();

    private RandomizerDataManager() {
    }

    public static PlayerData getPlayerDataIfExists(UUID player) {
        return PLAYERS.get(player);
    }

    public static PlayerData getOrCreatePlayerData(UUID player) {
        return PLAYERS.computeIfAbsent(player, ignored -> new PlayerData());
    }

    public static class PlayerData {
        private final Map<String, String[]> typeMapping = new HashMap<>();

        public Map<String, String[]> getTypeMapping() {
            return typeMapping;
        }
    }
}
