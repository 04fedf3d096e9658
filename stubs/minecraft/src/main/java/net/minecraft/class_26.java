// Stand-in for the game's PersistentStateManager: one state per key, read from <data dir>/<key>.dat and written back when dirty.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> states = new HashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    public class_18 method_17924(class_18.class_8645 type, String key) {
        return states.computeIfAbsent(key, ignored -> {
            Path file = directory.resolve(key + ".dat");
            if (Files.notExists(file)) {
                return type.constructor().get();
            }
            try (InputStream in = Files.newInputStream(file)) {
                return type.deserializer().apply(class_2507.read(in).method_10562("data"), null);
            } catch (IOException exception) {
                // A file that cannot be read throws here; the game logs the error and uses a new
                // state instead.
                throw new UncheckedIOException("Could not read saved state " + key, exception);
            }
        });
    }

    public void save() throws IOException {
        Files.createDirectories(directory);
        for (Map.Entry<String, class_18> entry : states.entrySet()) {
            if (!entry.getValue().isDirty()) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", entry.getValue().method_75(new class_2487(), null));
            try (OutputStream out = Files.newOutputStream(directory.resolve(entry.getKey() + ".dat"))) {
                // Written uncompressed and without the game's gzip or data version.
                class_2507.write(root, out);
            }
            entry.getValue().setDirty(false);
        }
    }
}
