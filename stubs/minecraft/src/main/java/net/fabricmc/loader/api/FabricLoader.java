// Stand-in for the mod loader: finds every fabric.mod.json on the class path, loads the mods' lang files and calls their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2561;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static FabricLoader instance;
    private final Path gameDir;
    private final List<JsonObject> mods = new ArrayList<>();
    private final Set<String> loadedIds = new HashSet<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        // Fabric's getInstance always returns the loader; this one throws until launch has run.
        if (instance == null) {
            throw new IllegalStateException("The loader has not been launched");
        }
        return instance;
    }

    /** Loads every mod on the class path but the disabled ids, then runs their main entrypoints. */
    public static FabricLoader launch(Path gameDir, String... disabledMods) throws IOException {
        FabricLoader loader = new FabricLoader(gameDir);
        instance = loader;
        Set<String> disabled = Set.of(disabledMods);
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new Gson().fromJson(reader, JsonObject.class);
                if (!disabled.contains(mod.get("id").getAsString())) {
                    loader.mods.add(mod);
                }
            }
        }
        // Declared dependencies are not checked, whereas Fabric refuses to start when a required
        // mod is absent.
        for (JsonObject mod : loader.mods) {
            loader.loadedIds.add(mod.get("id").getAsString());
            if (mod.has("provides")) {
                mod.getAsJsonArray("provides").forEach(id -> loader.loadedIds.add(id.getAsString()));
            }
            loader.loadLanguage(mod.get("id").getAsString());
        }
        LOGGER.info("Loading {} mods: {}", loader.mods.size(), loader.mods.stream().map(mod -> mod.get("id").getAsString()).toList());
        for (Object entrypoint : loader.entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        return loader;
    }

    public void initClient() {
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    /**
     * The directory is not created here, unlike Fabric, which creates it when missing.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return loadedIds.contains(id);
    }

    private List<Object> entrypoints(String kind) {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) {
                continue;
            }
            // Each entry must be a class name string; Fabric also accepts objects naming an
            // adapter and a value.
            for (JsonElement className : entrypoints.getAsJsonArray(kind)) {
                try {
                    result.add(Class.forName(className.getAsString()).getConstructor().newInstance());
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + className, exception);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void loadLanguage(String modId) throws IOException {
        try (InputStream in = FabricLoader.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                class_2561.LANGUAGE.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
            }
        }
    }
}
