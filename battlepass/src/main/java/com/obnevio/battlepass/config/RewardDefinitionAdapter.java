/*
 * Converts reward definitions to and from JSON for Gson. Serializing writes a type field plus only
 * the fields that belong to that type. Deserializing reads every field whatever the type and fills
 * gaps with defaults, so a round trip can pick up default values in fields the type never uses.
 * The three private getters share one rule: a missing key and a JSON null both yield the fallback.
 */
package com.obnevio.battlepass.config;

import com.obnevio.battlepass.rewards.RewardDefinition;
import com.obnevio.battlepass.rewards.RewardType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

public class RewardDefinitionAdapter implements JsonSerializer<RewardDefinition>, JsonDeserializer<RewardDefinition> {

    @Override
    public JsonElement serialize(RewardDefinition reward, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // A reward with no type is written as ITEM, which matches the default deserialize uses
        // when the type key is absent.
        RewardType type = reward.type == null ? RewardType.ITEM : reward.type;
        json.addProperty("type", type.name());
        switch (type) {
            case ITEM -> {
                json.addProperty("id", reward.id);
                // Counts and levels below one are raised to one on write, so a count of 0 or -3 is
                // saved as 1. Deserialize applies no such floor, so a 0 read from JSON stays 0 in
                // memory until the next write.
                json.addProperty("count", Math.max(1, reward.count));
            }
            case POKEMON -> {
                json.addProperty("species", reward.species);
                json.addProperty("level", Math.max(1, reward.level));
                json.addProperty("shiny", reward.shiny);
            }
            case COMMAND -> json.addProperty("command", reward.command);
        }
        return json;
    }

    @Override
    public RewardDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        RewardDefinition reward = new RewardDefinition();
        // Upper-casing with the root locale lets "item" or "Pokemon" match an enum constant. A
        // name matching no constant makes valueOf throw IllegalArgumentException.
        reward.type = RewardType.valueOf(getString(object, "type", "ITEM").toUpperCase(Locale.ROOT));
        // The id key wins, and the itemId key is used only when id is absent or null.
        // minecraft:air is used only when both are missing.
        reward.id = getString(object, "id", getString(object, "itemId", "minecraft:air"));
        reward.count = getInt(object, "count", 1);
        reward.species = getString(object, "species", "pikachu");
        reward.level = getInt(object, "level", 5);
        reward.shiny = getBoolean(object, "shiny", false);
        reward.command = getString(object, "command", "");
        return reward;
    }

    /**
     * Only absence and JSON null fall back. A value of the wrong kind, such as an object where a
     * string is expected or "abc" for getInt, makes the Gson accessor throw instead.
     */
    private String getString(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    private int getInt(JsonObject object, String key, int fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }

    private boolean getBoolean(JsonObject object, String key, boolean fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsBoolean() : fallback;
    }
}
