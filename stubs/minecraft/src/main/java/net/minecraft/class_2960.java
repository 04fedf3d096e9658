// Stand-in for the game's Identifier ("namespace:path").
package net.minecraft;

public record class_2960(String namespace, String path) {
    /** Parses "ns:path" or "path" (namespace minecraft); null if either part has a character the game refuses. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (namespace.isEmpty()) {
            namespace = "minecraft";
        }
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new class_2960(namespace, path) : null;
    }

    public static class_2960 method_60655(String namespace, String path) {
        // Nothing is checked here, whereas the game throws on characters it refuses.
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
