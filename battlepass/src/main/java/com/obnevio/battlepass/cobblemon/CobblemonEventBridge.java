/*
 * Bridges Cobblemon events into battle pass quest progress, touching Cobblemon's event buses and
 * event objects only through reflection so the mod runs whether or not Cobblemon is installed.
 * register subscribes five consumers at most once. Each handler pulls the player and Pokémon out
 * of its event by trying lists of getter or field names. It then builds a PokemonQuestContext
 * (species, shininess, types, legendary status, time of day, biome, ball, evolution stage,
 * regional form) and hands it to QuestManager, preferring cobblemon_randomizer data when that mod
 * is loaded. Spawn events instead broadcast a rate-limited bounty notice to every player.
 */
package com.obnevio.battlepass.cobblemon;

import com.obnevio.battlepass.BattlePassMod;
import com.obnevio.battlepass.config.ConfigManager;
import com.obnevio.battlepass.quests.PokemonQuestContext;
import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.quests.QuestManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1536;
import net.minecraft.class_1959;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

// Subscribes to Cobblemon event buses only when Cobblemon is present.
public final class CobblemonEventBridge {
    /**
     * Set by the first register call that finds Cobblemon and never reset, so hooks are subscribed
     * at most once per class loading, even across server restarts.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Maps a bounty species to the world time tick of its last spawn notice; handlePokemonSpawn
     * uses it as a per-species cooldown, and entries are never removed.
     */
    private static final Map<String, Long> BOUNTY_NOTIFICATION_TICKS = new HashMap<>();
    /**
     * Read by the evolution, victory and spawn handlers when each event fires rather than
     * captured, so they resolve players against the server most recently passed to register.
     */
    private static MinecraftServer activeServer;

    private CobblemonEventBridge() {
    }

    /**
     * When Cobblemon is absent it only logs and leaves REGISTERED false, so a later call can still
     * subscribe. The lambdas keep the questManager from the call that subscribed; later calls only
     * replace activeServer.
     */
    public static void register(MinecraftServer server, QuestManager questManager) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            BattlePassMod.LOGGER.info("Cobblemon not detected; battle pass Cobblemon quest hooks are disabled.");
            return;
        }

        // The hooks read the server started last, so a later start in this process is served.
        activeServer = server;
        // compareAndSet makes the check and the mark one atomic step, so two concurrent calls
        // cannot both subscribe; the flag stays set even if the class lookup below throws, so
        // registration is not attempted again.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        try {
            // Loaded by name so this class has no compile-time link to Cobblemon; a missing class
            // lands in the catch below and is logged rather than thrown.
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            // Capture and fishing handlers find the player in the event itself, so only the other
            // three need the server.
            subscribe(eventsClass, "POKEMON_CAPTURED", event -> handleCapture(event, questManager));
            subscribe(eventsClass, "EVOLUTION_COMPLETE", event -> handleEvolution(activeServer, event, questManager));
            subscribe(eventsClass, "BATTLE_VICTORY", event -> handleBattleVictory(activeServer, event, questManager));
            subscribe(eventsClass, "BOBBER_SPAWN_POKEMON_POST", event -> handleFishing(event, questManager));
            subscribe(eventsClass, "POKEMON_ENTITY_SPAWN", event -> handlePokemonSpawn(activeServer, event, questManager));
            BattlePassMod.LOGGER.info("Registered Cobblemon 1.7.3 battle pass hooks.");
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to register Cobblemon event hooks", exception);
        }
    }

    /**
     * Reads the static bus field and calls its one-argument subscribe(Consumer) reflectively; a
     * failure is logged per event, so one unreadable field does not stop the other subscriptions.
     */
    private static void subscribe(Class<?> eventsClass, String fieldName, Consumer<Object> consumer) {
        try {
            Field field = eventsClass.getField(fieldName);
            Object eventBus = field.get(null);
            Method subscribe = eventBus.getClass().getMethod("subscribe", Consumer.class);
            subscribe.invoke(eventBus, consumer);
            BattlePassMod.LOGGER.info("Subscribed to Cobblemon event {}", fieldName);
        } catch (Exception exception) {
            BattlePassMod.LOGGER.warn("Unable to subscribe to Cobblemon event {}", fieldName, exception);
        }
    }

    /**
     * The capture event is passed on so contextForPokemon can reach the thrown ball entity and
     * sample time and biome at the capturing Pokémon instead of the player. Captures without a
     * resolvable player are dropped.
     */
    private static void handleCapture(Object event, QuestManager questManager) {
        class_3222 player = value(event, class_3222.class, "getPlayer", "player");
        Object pokemon = firstValue(event, "getPokemon", "pokemon");
        if (player != null) {
            questManager.onPokemonCaptured(player, contextForPokemon(pokemon, player, event));
        }
    }

    /**
     * The evolution event gives no player here, so the owner is resolved from the Pokémon;
     * evolutions whose owner cannot be found online are ignored.
     */
    private static void handleEvolution(MinecraftServer server, Object event, QuestManager questManager) {
        Object pokemon = firstValue(event, "getPokemon", "pokemon");
        class_3222 player = playerFromPokemon(server, pokemon);
        if (player != null) {
            questManager.onPokemonEvolved(player, speciesName(pokemon), shiny(pokemon));
        }
    }

    /**
     * A victory that ended in a wild capture is skipped, so a caught Pokémon is not also counted
     * as defeated. Every player behind every winning actor gets one onPokemonDefeated call per
     * defeated context, plus one onTrainerDefeated if any loser looks like a trainer.
     */
    private static void handleBattleVictory(MinecraftServer server, Object event, QuestManager questManager) {
        Object wasWildCapture = firstValue(event, "getWasWildCapture", "wasWildCapture");
        if (wasWildCapture instanceof Boolean captured && captured) {
            return;
        }

        Object winners = firstValue(event, "getWinners", "winners");
        if (!(winners instanceof Iterable<?> iterable)) {
            return;
        }

        // Computed once outside the loop; all winning players share the same list of contexts.
        List<PokemonQuestContext> defeatedContexts = defeatedPokemonContexts(event);
        boolean defeatedTrainer = containsTrainerActor(firstValue(event, "getLosers", "losers"));
        for (Object actor : iterable) {
            for (UUID playerId : playerIds(actor)) {
                // playerIds yields null for any entry that is not a UUID.
                if (playerId == null) {
                    continue;
                }
                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null) {
                    for (PokemonQuestContext defeatedContext : defeatedContexts) {
                        questManager.onPokemonDefeated(player, defeatedContext);
                    }
                    if (defeatedTrainer) {
                        questManager.onTrainerDefeated(player);
                    }
                }
            }
        }
    }

    private static void handleFishing(Object event, QuestManager questManager) {
        // component1 and component4 are positional accessor names, tried only after the named
        // getters give nothing.
        Object bobber = firstValue(event, "getBobber", "bobber", "component1");
        class_3222 player = playerFromFishingBobber(bobber);
        Object pokemonEntity = firstValue(event, "getPokemon", "pokemon", "component4");
        // The event may give an entity wrapping a Pokémon or the Pokémon itself; when unwrapping
        // yields nothing, the object is used as it is.
        Object pokemon = firstValue(pokemonEntity, "getPokemon", "pokemon");
        if (pokemon == null) {
            pokemon = pokemonEntity;
        }
        if (player != null) {
            questManager.onPokemonFished(player, contextForPokemon(pokemon, player));
        }
    }

    /**
     * Prefers the bobber's typed owner accessor, then reflective owner getters; an owner of any
     * other type gives null and the fishing event is ignored.
     */
    private static class_3222 playerFromFishingBobber(Object bobber) {
        if (bobber instanceof class_1536 fishingBobber
                && fishingBobber.method_6947() instanceof class_3222 player) {
            return player;
        }

        Object owner = firstValue(bobber, "getPlayerOwner", "getOwner", "owner");
        return owner instanceof class_3222 player ? player : null;
    }

    /**
     * A notice must pass four gates in order: the config switch, a non-blank active bounty, a
     * species match and the per-species cooldown.
     */
    private static void handlePokemonSpawn(MinecraftServer server, Object event, QuestManager questManager) {
        if (!ConfigManager.get().specializedQuests.bountySpawnNotificationEnabled) {
            return;
        }

        String activeBounty = questManager.bountyManager().activeBountySpecies();
        if (activeBounty.isBlank()) {
            return;
        }

        Object entity = firstValue(event, "getEntity", "entity");
        Object pokemon = firstValue(entity, "getPokemon", "pokemon");
        // The bounty id is compared with the normalized species name, so it must already be in
        // normalizeSpecies form, such as "pikachu" rather than "cobblemon:Pikachu", to match.
        if (pokemon == null || !activeBounty.equals(speciesName(pokemon))) {
            return;
        }

        long now = server.method_30002().method_8510();
        // Seconds become ticks at 20 per second with a floor of one second: a setting of 30 gives
        // 600 ticks, and 0 or a negative value gives 20.
        long cooldownTicks = Math.max(1, ConfigManager.get().specializedQuests.bountySpawnNotificationCooldownSeconds) * 20L;
        Long last = BOUNTY_NOTIFICATION_TICKS.get(activeBounty);
        // With no earlier entry the first matching spawn is announced; otherwise spawns within the
        // cooldown window are silently skipped.
        if (last != null && now - last < cooldownTicks) {
            return;
        }

        // The tick is recorded before broadcasting; the cooldown is shared by the whole server,
        // not kept per player.
        BOUNTY_NOTIFICATION_TICKS.put(activeBounty, now);
        class_2561 message = class_2561.method_43470("Bounty Pokemon spawned: " + prettySpeciesName(activeBounty))
                .method_27692(class_124.field_1060);
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(message, false);
        }
    }

    /**
     * Collects one context per distinct defeated Pokémon from each losing actor's single Pokémon
     * and its Pokémon list. When the losers cannot be read or give no Pokémon, a single "any"
     * context with no flags or types is returned, so each winner still receives one defeat call.
     */
    private static List<PokemonQuestContext> defeatedPokemonContexts(Object victoryEvent) {
        List<PokemonQuestContext> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Object losers = firstValue(victoryEvent, "getLosers", "losers");

        if (!(losers instanceof Iterable<?> iterable)) {
            result.add(new PokemonQuestContext("any", false, false, List.of()));
            return result;
        }

        for (Object actor : iterable) {
            Object battlePokemon = firstValue(actor, "getPokemon", "pokemon");
            Object pokemon = battlePokemonToPokemon(battlePokemon);
            if (pokemon != null) {
                addDefeatedContext(result, seen, pokemon);
            }

            Object pokemonList = firstValue(actor, "getPokemonList", "pokemonList");
            if (pokemonList instanceof Iterable<?> list) {
                for (Object battlePokemonEntry : list) {
                    pokemon = battlePokemonToPokemon(battlePokemonEntry);
                    if (pokemon != null) {
                        addDefeatedContext(result, seen, pokemon);
                    }
                }
            }
        }

        if (result.isEmpty()) {
            result.add(new PokemonQuestContext("any", false, false, List.of()));
        }
        return result;
    }

    private static void addDefeatedContext(List<PokemonQuestContext> contexts, Set<String> seen, Object pokemon) {
        PokemonQuestContext context = contextForPokemon(pokemon);
        // Pokémon with a UUID are keyed by it; others fall back to species plus identity hash. So
        // the same Pokémon reached through both getPokemon and the list gives one context, not
        // two.
        String key = !context.sourceId.isBlank() ? context.sourceId : context.species + "@" + System.identityHashCode(pokemon);
        if (seen.add(key)) {
            contexts.add(context);
        }
    }

    /**
     * The original Pokémon is preferred over the effected one; a missing battle Pokémon, or one
     * exposing neither, gives null and the caller skips it.
     */
    private static Object battlePokemonToPokemon(Object battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        Object original = firstValue(battlePokemon, "getOriginalPokemon", "originalPokemon");
        if (original != null) {
            return original;
        }
        return firstValue(battlePokemon, "getEffectedPokemon", "effectedPokemon");
    }

    /**
     * Tries the owner UUID getters first. If that gives no online player, the original trainer
     * value is read as text, parsed as a UUID and looked up; if it is not a UUID or that player is
     * offline, the same text is looked up as a player name.
     */
    private static class_3222 playerFromPokemon(MinecraftServer server, Object pokemon) {
        UUID owner = uuidValue(
                pokemon,
                "getOwnerUUID",
                "getOwnerUuid",
                "getOwnerPlayerUUID",
                "getOwnerPlayerUuid",
                "ownerUUID",
                "ownerUuid"
        );
        if (owner != null) {
            class_3222 player = server.method_3760().method_14602(owner);
            if (player != null) {
                return player;
            }
        }

        Object originalTrainer = firstValue(pokemon, "getOriginalTrainer", "originalTrainer");
        if (originalTrainer != null) {
            String value = originalTrainer.toString();
            try {
                class_3222 player = server.method_3760().method_14602(UUID.fromString(value));
                if (player != null) {
                    return player;
                }
            } catch (IllegalArgumentException ignored) {
            }
            return server.method_3760().method_14566(value);
        }
        return null;
    }

    /**
     * Returns a lazy view over the actor's UUID collection that turns non-UUID entries into null,
     * which the caller skips; an actor without that collection falls back to a single getUuid
     * value, or an empty list.
     */
    private static Iterable<UUID> playerIds(Object actor) {
        Object ids = firstValue(actor, "getPlayerUUIDs", "playerUUIDs");
        if (ids instanceof Iterable<?> iterable) {
            return () -> new Iterator<UUID>() {
                private final Iterator<?> delegate = iterable.iterator();

                @Override
                public boolean hasNext() {
                    return delegate.hasNext();
                }

                @Override
                public UUID next() {
                    Object next = delegate.next();
                    return next instanceof UUID uuid ? uuid : null;
                }
            };
        }

        UUID id = uuidValue(actor, "getUuid", "uuid");
        return id == null ? List.of() : List.of(id);
    }

    /**
     * For each loser it checks the actor, its entity, its trainer and the trainer's entity,
     * stopping at the first trainer-like object; a missing or non-iterable value means no trainer
     * was beaten.
     */
    private static boolean containsTrainerActor(Object actors) {
        if (!(actors instanceof Iterable<?> iterable)) {
            return false;
        }

        for (Object actor : iterable) {
            if (isTrainerLike(actor)) {
                return true;
            }

            Object entity = firstValue(actor, "getEntity", "entity", "getNpcEntity", "npcEntity");
            if (isTrainerLike(entity)) {
                return true;
            }

            Object trainer = firstValue(actor, "getTrainer", "trainer");
            if (isTrainerLike(trainer) || isTrainerLike(firstValue(trainer, "getEntity", "entity"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides by runtime class name alone: the lowercased name must contain both "rctmod" and
     * "trainer", so a class whose name lacks "rctmod" never counts.
     */
    private static boolean isTrainerLike(Object value) {
        if (value == null) {
            return false;
        }

        String className = value.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains("rctmod")
                && (className.contains("trainermob") || className.contains("trainernpc") || className.contains("trainer"));
    }

    /**
     * Returns the value of the first name that yields non-null, so a getter returning false or an
     * empty list still wins over later names; a null target gives null.
     */
    private static Object firstValue(Object target, String... names) {
        for (String name : names) {
            Object value = rawValue(target, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * A value of the wrong type is treated like a missing one and gives null.
     */
    private static <T> T value(Object target, Class<T> type, String... names) {
        Object value = firstValue(target, names);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }

    private static UUID uuidValue(Object target, String... names) {
        Object value = firstValue(target, names);
        return value instanceof UUID uuid ? uuid : null;
    }

    /**
     * First tries a public no-argument method of that name, inherited ones included. If it is
     * absent, throws or returns null, it reads a field declared directly on the runtime class,
     * forcing access; superclass fields are not found, and every exception becomes null.
     */
    private static Object rawValue(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(name);
            if (method.getParameterCount() == 0) {
                return method.invoke(target);
            }
        } catch (Exception ignored) {
        }

        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String speciesName(Object pokemon) {
        return normalizeSpecies(rawSpeciesName(pokemon));
    }

    /**
     * Tries name-like getters on the species object, then species-name getters on the Pokémon, and
     * returns the text unnormalized because randomizerMappedTypes builds its lookup key from the
     * raw form; "any" stands in when nothing is found.
     */
    private static String rawSpeciesName(Object pokemon) {
        Object species = firstValue(pokemon, "getSpecies", "species");
        Object name = firstValue(species, "getName", "getIdentifier", "getResourceIdentifier", "name", "identifier", "resourceIdentifier");
        if (name == null) {
            name = firstValue(pokemon, "getSpeciesName", "getSpeciesIdentifier", "speciesName", "speciesIdentifier");
        }
        return name == null ? "any" : name.toString();
    }

    /**
     * Only a real Boolean true counts; a missing or non-Boolean value means not shiny.
     */
    private static boolean shiny(Object pokemon) {
        Object value = firstValue(pokemon, "getShiny", "isShiny", "shiny");
        return value instanceof Boolean bool && bool;
    }

    private static PokemonQuestContext contextForPokemon(Object pokemon) {
        return contextForPokemon(pokemon, null);
    }

    private static PokemonQuestContext contextForPokemon(Object pokemon, class_3222 player) {
        return contextForPokemon(pokemon, player, null);
    }

    /**
     * World state is sampled at the capturing Pokémon entity when the capture event leads to one,
     * otherwise at the player; with neither, night and day are false and biome is empty. The
     * shorter overloads pass null, which firstValue turns into nulls.
     */
    private static PokemonQuestContext contextForPokemon(Object pokemon, class_3222 player, Object captureEvent) {
        PokemonQuestContext context = new PokemonQuestContext(speciesName(pokemon), shiny(pokemon), legendary(pokemon), types(pokemon));
        context.sourceId = pokemonSourceId(pokemon);
        Object pokeBallEntity = firstValue(captureEvent, "getPokeBallEntity", "pokeBallEntity", "component3");
        Object pokemonEntity = firstValue(pokeBallEntity, "getCapturingPokemon", "capturingPokemon");
        class_1297 entityOrPlayer = pokemonEntity instanceof class_1297 entity ? entity : player;
        context.night = isNight(entityOrPlayer);
        context.day = isDay(entityOrPlayer);
        context.biome = biomeId(entityOrPlayer);
        context.pokeBall = pokeBallName(pokemon, pokeBallEntity);
        context.fullyEvolved = fullyEvolved(pokemon);
        context.regionalForm = regionalForm(pokemon);
        // Uses the already-normalized species, so starter matching sees the same name as the rest
        // of the context.
        context.starter = starter(context.species);
        return context;
    }

    /**
     * An empty string marks a Pokémon without a UUID; addDefeatedContext relies on that to switch
     * to its fallback key.
     */
    private static String pokemonSourceId(Object pokemon) {
        UUID uuid = uuidValue(pokemon, "getUuid", "getUUID", "getPokemonUuid", "getPokemonUUID", "uuid");
        return uuid == null ? "" : uuid.toString();
    }

    /**
     * Sources are tried in priority order and the first that gives any type wins outright:
     * randomizer data, then the Pokémon, its form and its species; later sources are never merged
     * in.
     */
    private static List<String> types(Object pokemon) {
        List<String> result = new ArrayList<>();
        addStringTypes(result, randomizerTypes(pokemon));
        if (!result.isEmpty()) {
            return result;
        }
        addTypesFrom(result, pokemon);
        if (!result.isEmpty()) {
            return result;
        }

        Object form = firstValue(pokemon, "getForm", "form");
        addTypesFrom(result, form);
        if (!result.isEmpty()) {
            return result;
        }

        Object species = firstValue(pokemon, "getSpecies", "species");
        addTypesFrom(result, species);
        return result;
    }

    /**
     * Each of the four getter names is tried separately, so primary and secondary types are both
     * collected; the types collection is read only when those gave nothing.
     */
    private static void addTypesFrom(List<String> result, Object source) {
        if (source == null) {
            return;
        }

        for (String getter : List.of("getPrimaryType", "primaryType", "getSecondaryType", "secondaryType")) {
            addType(result, firstValue(source, getter));
        }
        if (!result.isEmpty()) {
            return;
        }

        Object types = firstValue(source, "getTypes", "types");
        if (types instanceof Iterable<?> iterable) {
            for (Object type : iterable) {
                addType(result, type);
            }
        }
    }

    /**
     * Blank names and repeats are dropped, so a type reported by both getPrimaryType and
     * primaryType appears once.
     */
    private static void addType(List<String> result, Object type) {
        String normalized = normalizeType(type);
        if (!normalized.isBlank() && !result.contains(normalized)) {
            result.add(normalized);
        }
    }

    /**
     * Returns types only when cobblemon_randomizer is loaded. It tries battle-clone types, wild
     * types, the owner's type mapping and finally a mapping under an all-zero UUID, returning the
     * first array validTypeArray accepts. Because only arrays without null entries come back,
     * addStringTypes can normalize every element.
     */
    private static String[] randomizerTypes(Object pokemon) {
        if (pokemon == null || !FabricLoader.getInstance().isModLoaded("cobblemon_randomizer")) {
            return new String[0];
        }

        String[] direct = invokeRandomizerTypeMethod("getBattleCloneTypes", pokemon);
        if (validTypeArray(direct)) {
            return direct;
        }
        direct = invokeRandomizerTypeMethod("getWildPokemonTypes", pokemon);
        if (validTypeArray(direct)) {
            return direct;
        }

        String[] mapped = randomizerMappedTypes(pokemon, uuidValue(pokemon, "getOwnerUUID", "getOwnerUuid", "ownerUUID", "ownerUuid"));
        if (validTypeArray(mapped)) {
            return mapped;
        }

        mapped = randomizerMappedTypes(pokemon, new UUID(0L, 0L));
        return validTypeArray(mapped) ? mapped : new String[0];
    }

    /**
     * Searches the handler's public methods for one with this name whose single parameter accepts
     * the Pokémon's class, and invokes it statically; no match, a non-array result or any
     * exception gives an empty array.
     */
    private static String[] invokeRandomizerTypeMethod(String methodName, Object pokemon) {
        try {
            Class<?> handlerClass = Class.forName("cobblemon.randomizer.RandomizerEventHandler");
            Method method = null;
            for (Method candidate : handlerClass.getMethods()) {
                if (candidate.getName().equals(methodName)
                        && candidate.getParameterCount() == 1
                        && candidate.getParameterTypes()[0].isAssignableFrom(pokemon.getClass())) {
                    method = candidate;
                    break;
                }
            }
            if (method == null) {
                return new String[0];
            }
            Object value = method.invoke(null, pokemon);
            return value instanceof String[] types ? types : new String[0];
        } catch (Exception ignored) {
            return new String[0];
        }
    }

    /**
     * Looks up the owner's randomizer data and its type mapping. The key is the raw species name
     * followed directly by the Pokémon's UUID text, or the bare name when there is no UUID; a
     * missing entry or a non-array value gives an empty array.
     */
    private static String[] randomizerMappedTypes(Object pokemon, UUID owner) {
        if (owner == null) {
            return new String[0];
        }

        try {
            Class<?> managerClass = Class.forName("cobblemon.randomizer.data.RandomizerDataManager");
            Method getPlayerDataIfExists = managerClass.getMethod("getPlayerDataIfExists", UUID.class);
            Object playerData = getPlayerDataIfExists.invoke(null, owner);
            if (playerData == null) {
                return new String[0];
            }

            Method getTypeMapping = playerData.getClass().getMethod("getTypeMapping");
            Object mapping = getTypeMapping.invoke(playerData);
            if (!(mapping instanceof Map<?, ?> map)) {
                return new String[0];
            }

            Object uuid = firstValue(pokemon, "getUuid", "uuid");
            String key = rawSpeciesName(pokemon) + (uuid == null ? "" : uuid.toString());
            Object value = map.get(key);
            return value instanceof String[] types ? types : new String[0];
        } catch (Exception ignored) {
            return new String[0];
        }
    }

    /**
     * Rejects null, empty, and any array holding a null or blank entry, so one bad element
     * discards the whole array.
     */
    private static boolean validTypeArray(String[] types) {
        if (types == null || types.length == 0) {
            return false;
        }
        for (String type : types) {
            if (type == null || type.isBlank()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Type strings go through normalizeSpecies as well, so "Fire" and "namespace:fire" both become
     * "fire".
     */
    private static void addStringTypes(List<String> result, String[] types) {
        if (types == null) {
            return;
        }
        for (String type : types) {
            String normalized = normalizeSpecies(type);
            if (!normalized.isBlank() && !result.contains(normalized)) {
                result.add(normalized);
            }
        }
    }

    /**
     * Labels are normalized before matching, so "Legendary" or "namespace:mythical" match; a
     * species without labels counts as not legendary.
     */
    private static boolean legendary(Object pokemon) {
        Object species = firstValue(pokemon, "getSpecies", "species");
        Object labels = firstValue(species, "getLabels", "labels");
        if (labels instanceof Iterable<?> iterable) {
            for (Object label : iterable) {
                String normalized = normalizeSpecies(String.valueOf(label));
                if (normalized.equals("legendary")
                        || normalized.equals("mythical")
                        || normalized.equals("ultrabeast")
                        || normalized.equals("ultra_beast")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both time checks treat a null entity or any exception as false, so a context without a world
     * reads as neither day nor night.
     */
    private static boolean isNight(class_1297 entity) {
        try {
            return entity != null && entity.method_37908().method_23886();
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isDay(class_1297 entity) {
        try {
            return entity != null && entity.method_37908().method_8530();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the identifier of the biome's key as text, or empty for a null entity, a biome entry
     * without a key, or any exception.
     */
    private static String biomeId(class_1297 entity) {
        try {
            if (entity == null) {
                return "";
            }
            class_6880<class_1959> biome = entity.method_37908().method_23753(entity.method_24515());
            return biome.method_40230()
                    .map(class_5321::method_29177)
                    .map(class_2960::toString)
                    .orElse("");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The thrown ball is preferred over the ball recorded on the Pokémon; when neither gives a
     * name, normalization turns the empty text into "any".
     */
    private static String pokeBallName(Object pokemon, Object pokeBallEntity) {
        Object ball = firstValue(pokeBallEntity, "getPokeBall", "pokeBall");
        if (ball == null) {
            ball = firstValue(pokemon, "getCaughtBall", "caughtBall");
        }

        Object name = firstValue(ball, "getName", "name");
        return normalizeSpecies(name == null ? "" : name.toString());
    }

    /**
     * The randomizer's answer wins when there is one. Otherwise the Pokémon's evolution list
     * decides (empty means fully evolved), then the species list; with no list at all the result
     * is false.
     */
    private static boolean fullyEvolved(Object pokemon) {
        Object species = firstValue(pokemon, "getSpecies", "species");
        Boolean randomizerResult = randomizerFullyEvolved(species);
        if (randomizerResult != null) {
            return randomizerResult;
        }

        Object evolutions = firstValue(pokemon, "getEvolutions", "evolutions");
        if (evolutions instanceof Iterable<?> iterable) {
            return !iterable.iterator().hasNext();
        }

        evolutions = firstValue(species, "getEvolutions", "evolutions");
        if (evolutions instanceof Iterable<?> speciesEvolutions) {
            return !speciesEvolutions.iterator().hasNext();
        }

        return false;
    }

    /**
     * Returns null rather than false when the randomizer is absent, has no matching
     * isFullyEvolved, returns a non-Boolean or throws, so the caller can tell no answer from not
     * fully evolved.
     */
    private static Boolean randomizerFullyEvolved(Object species) {
        if (species == null || !FabricLoader.getInstance().isModLoaded("cobblemon_randomizer")) {
            return null;
        }

        try {
            Class<?> randomizerClass = Class.forName("cobblemon.randomizer.util.PokemonRandomizer");
            for (Method method : randomizerClass.getMethods()) {
                if (method.getName().equals("isFullyEvolved")
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(species.getClass())) {
                    Object value = method.invoke(null, species);
                    return value instanceof Boolean bool ? bool : null;
                }
            }
        } catch (Exception ignored) {
            return null;
        }

        return null;
    }

    /**
     * Checks the form name, then the Pokémon's aspects, then the form's aspects, by substring
     * after normalizing, so an aspect such as "alolan" matches "alola".
     */
    private static boolean regionalForm(Object pokemon) {
        Object form = firstValue(pokemon, "getForm", "form");
        Object name = firstValue(form, "getName", "name", "formOnlyShowdownId", "showdownId");
        String normalized = normalizeSpecies(name == null ? "" : name.toString());
        if (isRegionalName(normalized)) {
            return true;
        }

        Object aspects = firstValue(pokemon, "getAspects", "aspects", "getForcedAspects", "forcedAspects");
        if (aspects instanceof Iterable<?> iterable) {
            for (Object aspect : iterable) {
                if (isRegionalName(normalizeSpecies(String.valueOf(aspect)))) {
                    return true;
                }
            }
        }

        aspects = firstValue(form, "getAspects", "aspects");
        if (aspects instanceof Iterable<?> formAspects) {
            for (Object aspect : formAspects) {
                if (isRegionalName(normalizeSpecies(String.valueOf(aspect)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRegionalName(String normalized) {
        return normalized.contains("alola")
                || normalized.contains("galar")
                || normalized.contains("hisui")
                || normalized.contains("paldea")
                || normalized.contains("regional");
    }

    /**
     * Normalizes with QuestDefinition.normalize and checks membership in a fixed list of species
     * names; a fresh list is built on each call.
     */
    private static boolean starter(String species) {
        return List.of(
                "bulbasaur", "charmander", "squirtle",
                "chikorita", "cyndaquil", "totodile",
                "treecko", "torchic", "mudkip",
                "turtwig", "chimchar", "piplup",
                "snivy", "tepig", "oshawott",
                "chespin", "fennekin", "froakie",
                "rowlet", "litten", "popplio",
                "grookey", "scorbunny", "sobble",
                "sprigatito", "fuecoco", "quaxly",
                "pikachu", "eevee"
        ).contains(QuestDefinition.normalize(species));
    }

    /**
     * Prefers a name-like getter on the type object and falls back to its toString before
     * normalizing; null gives an empty string, which addType drops.
     */
    private static String normalizeType(Object type) {
        if (type == null) {
            return "";
        }
        Object name = firstValue(type, "getName", "name", "getShowdownId", "showdownId");
        return normalizeSpecies(name == null ? type.toString() : name.toString());
    }

    /**
     * Lowercases, trims, keeps only the text after the last colon when something follows it,
     * strips every character outside a-z, 0-9, underscore and hyphen, and turns a blank result
     * into "any". Example: "cobblemon:Mr. Mime" becomes "mr. mime" after the cut and "mrmime"
     * after stripping; "x:" keeps its colon until stripping and gives "x".
     */
    private static String normalizeSpecies(String raw) {
        String normalized = raw.toLowerCase(Locale.ROOT).trim();
        int colon = normalized.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }
        normalized = normalized.replaceAll("[^a-z0-9_-]", "");
        return normalized.isBlank() ? "any" : normalized;
    }

    /**
     * Normalizes, turns underscores and hyphens into spaces and capitalizes each word: "ho-oh"
     * becomes "Ho Oh" and "tapu_koko" becomes "Tapu Koko".
     */
    private static String prettySpeciesName(String species) {
        String normalized = normalizeSpecies(species).replace('_', ' ').replace('-', ' ');
        StringBuilder builder = new StringBuilder();
        for (String word : normalized.split(" ")) {
            if (word.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.length() == 0 ? species : builder.toString();
    }
}
