// Stand-in for the game's World: game time, time of day and the biome at each position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    private final Map<class_2338, class_2960> biomes = new HashMap<>();
    private long time;
    private long timeOfDay;

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public void tickTime() {
        time++;
        timeOfDay++;
    }

    /**
     * Here night is time of day 13000 to 22999 modulo 24000; the game instead uses sky darkness,
     * which weather also shifts.
     */
    public boolean method_23886() {
        long time = Math.floorMod(timeOfDay, 24000L);
        return time >= 13000L && time < 23000L;
    }

    public boolean method_8530() {
        return !method_23886();
    }

    public void setBiome(class_2338 pos, class_2960 biome) {
        biomes.put(pos, biome);
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return new class_6880<>(new class_1959(), new class_5321<>(biomes.getOrDefault(pos, class_2960.method_60655("minecraft", "plains"))));
    }
}
