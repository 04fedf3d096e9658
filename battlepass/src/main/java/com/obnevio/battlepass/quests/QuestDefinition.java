/*
 * Holds one quest's settings and tests whether a value counts toward its target, trimming and
 * lower-casing both sides before comparing them.
 */
package com.obnevio.battlepass.quests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestDefinition {
    public String id;
    public String displayName;
    public QuestType type;
    public String target;
    public int requiredAmount;
    public int xpReward;
    public List<String> targetPool = new ArrayList<>();

    public QuestDefinition() {}

    public QuestDefinition(String id, String displayName, QuestType type, String target, int requiredAmount, int xpReward) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
        this.target = normalize(target);
        this.requiredAmount = requiredAmount;
        this.xpReward = xpReward;
    }

    /**
     * Normalizes target again because the no-arg constructor leaves it as given; the targets any
     * and random match every value.
     */
    public boolean targetMatches(String value) {
        String normalizedTarget = normalize(target);
        if (normalizedTarget.equals("any") || normalizedTarget.equals("random")) {
            return true;
        }
        // Example: target " Stone " and value "STONE" match; a null target matches only a null or
        // blank value.
        return normalizedTarget.equals(normalize(value));
    }

    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
