// Stand-in for the game's Text: literal or translatable, translated through the loaded lang files.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    /** The language table: each loaded mod's assets/<id>/lang/en_us.json, filled by the loader. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String literal;
    private final String key;
    private class_124 formatting;

    private class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key);
    }

    public class_2561 method_27692(class_124 formatting) {
        // Stored but never read here, whereas the game draws the text in this formatting.
        this.formatting = formatting;
        return this;
    }

    public String getString() {
        return key == null ? literal : LANGUAGE.getOrDefault(key, key);
    }

    @Override
    public String toString() {
        return getString();
    }
}
