package com.obnevio.battlepass.cobblemon;

import com.obnevio.battlepass.BattlePassMod;
import com.obnevio.battlepass.quests.PokemonQuestContext;
import com.obnevio.battlepass.quests.QuestDefinition;
import com.obnevio.battlepass.quests.QuestManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

public final class CobblemonEventBridge {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private CobblemonEventBridge() {
    }

    /**
     * Runs at most once per process even if called again for another server; the handlers keep the
     * server and quest manager from the first call. When Cobblemon is absent, the flag stays
     * unset.
     */
    public static void register(MinecraftServer server, QuestManager questManager) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            BattlePassMod.LOGGER.info("Cobblemon not detected; battle pass Cobblemon quest hooks are disabled.");
            return;
        }

        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        try {
            // Loaded by name so this mod still starts without Cobblemon on the classpath.
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            subscribe(eventsClass, "POKEMON_CAPTURED", event -> handleCapture(event, questManager));
            subscribe(eventsClass, "EVOLUTION_COMPLETE", event -> handleEvolution(server, event, questManager));
            subscribe(eventsClass, "BATTLE_VICTORY", event -> handleBattleVictory(server, event, questManager));
            BattlePassMod.LOGGER.info("Registered Cobblemon 1.7.3 battle pass hooks.");
        } catch (Exception exception) {
            BattlePassMod.LOGGER.error("Failed to register Cobblemon event hooks", exception);
        }
    }

    /**
     * A failed subscription is logged and skipped, so the other events can still register.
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

    private static void handleCapture(Object event, QuestManager questManager) {
        class_3222 player = value(event, class_3222.class, "getPlayer", "player");
        Object pokemon = firstValue(event, "getPokemon", "pokemon");
        if (player != null) {
            questManager.onPokemonCaptured(player, contextForPokemon(pokemon, player, event));
        }
    }

    private static void handleEvolution(MinecraftServer server, Object event, QuestManager questManager) {
        Object pokemon = firstValue(event, "getPokemon", "pokemon");
        class_3222 player = playerFromPokemon(server, pokemon);
        if (player != null) {
            questManager.onPokemonEvolved(player, speciesName(pokemon), shiny(pokemon));
        }
    }

    /**
     * Wins that came from a wild capture are skipped so that one catch is not counted as both a
     * capture and a defeat. Every winning player gets the same context, taken from the first loser
     * Pokémon that can be resolved.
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

        PokemonQuestContext defeatedContext = firstDefeatedPokemonContext(event);
        for (Object actor : iterable) {
            for (UUID playerId : playerIds(actor)) {
                if (playerId == null) {
                    continue;
                }

                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null) {
                    questManager.onPokemonDefeated(player, defeatedContext);
                }
            }
        }
    }

    /**
     * Falls back to species "any" with no flags or types when no loser Pokémon resolves, so defeat
     * quests still receive a non-null context.
     */
    private static PokemonQuestContext firstDefeatedPokemonContext(Object victoryEvent) {
        Object losers = firstValue(victoryEvent, "getLosers", "losers");
        if (!(losers instanceof Iterable<?> iterable)) {
            return new PokemonQuestContext("any", false, false, List.of());
        }

        for (Object actor : iterable) {
            Object battlePokemon = firstValue(actor, "getPokemon", "pokemon");
            Object pokemon = battlePokemonToPokemon(battlePokemon);
            if (pokemon != null) {
                return contextForPokemon(pokemon);
            }

            Object pokemonList = firstValue(actor, "getPokemonList", "pokemonList");
            if (pokemonList instanceof Iterable<?> list) {
                for (Object entry : list) {
                    pokemon = battlePokemonToPokemon(entry);
                    if (pokemon != null) {
                        return contextForPokemon(pokemon);
                    }
                }
            }
        }

        return new PokemonQuestContext("any", false, false, List.of());
    }

    /**
     * Prefers the original Pokémon over the effected one, so a transformed battler is reported as
     * what it really is.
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
     * Looks up the owner UUID among online players first. Otherwise the original trainer is read
     * as text: first parsed as a UUID, and if that is not valid or not online, looked up as a
     * player name. Returns null for offline owners.
     */
    private static class_3222 playerFromPokemon(MinecraftServer server, Object pokemon) {
        UUID owner = uuidValue(pokemon, "getOwnerUUID", "getOwnerUuid", "getOwnerPlayerUUID", "getOwnerPlayerUuid", "ownerUUID", "ownerUuid");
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
     * Actors exposing a UUID collection can yield several players; non-UUID entries come out as
     * null and are skipped by the caller. Otherwise a single "uuid" value is used, or nothing.
     */
    private static Iterable<UUID> playerIds(Object actor) {
        Object ids = firstValue(actor, "getPlayerUUIDs", "playerUUIDs");
        if (ids instanceof Iterable<?> iterable) {
            return () -> new Iterator<>() {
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
     * Returns the first non-null value among the names, in order, so put the most specific
     * accessor first. A null target yields null, which lets lookups chain across missing objects
     * without checks.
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

    private static <T> T value(Object target, Class<T> type, String... names) {
        Object value = firstValue(target, names);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private static UUID uuidValue(Object target, String... names) {
        Object value = firstValue(target, names);
        return value instanceof UUID uuid ? uuid : null;
    }

    /**
     * Tries a public no-arg method first, then a field declared directly on the runtime class;
     * inherited fields are not found. Every failure, including an exception thrown by the invoked
     * getter, turns into null, so callers cannot tell "absent" from "null".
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

    private static String rawSpeciesName(Object pokemon) {
        Object species = firstValue(pokemon, "getSpecies", "species");
        Object name = firstValue(species, "getName", "getIdentifier", "getResourceIdentifier", "name", "identifier", "resourceIdentifier");
        if (name == null) {
            name = firstValue(pokemon, "getSpeciesName", "getSpeciesIdentifier", "speciesName", "speciesIdentifier");
        }
        return name == null ? "any" : name.toString();
    }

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
     * Species, shiny, legendary and types come from the Pokémon; night, day and biome come from
     * the capturing entity when the event provides one, otherwise from the player. With neither,
     * those fall back to false, false and "".
     */
    private static PokemonQuestContext contextForPokemon(Object pokemon, class_3222 player, Object captureEvent) {
        PokemonQuestContext context = new PokemonQuestContext(speciesName(pokemon), shiny(pokemon), legendary(pokemon), types(pokemon));
        // "component3" reaches the ball entity through a record-style component accessor when no
        // named getter or field matches.
        Object pokeBallEntity = firstValue(captureEvent, "getPokeBallEntity", "pokeBallEntity", "component3");
        Object pokemonEntity = firstValue(pokeBallEntity, "getCapturingPokemon", "capturingPokemon");
        // The cast below cannot fail: the value is either an entity or the player (itself an
        // entity) or null.
        Object location = pokemonEntity instanceof class_1297 entity ? entity : player;
        context.night = isNight((class_1297) location);
        context.day = isDay((class_1297) location);
        context.biome = biomeId((class_1297) location);
        context.pokeBall = pokeBallName(pokemon, pokeBallEntity);
        context.fullyEvolved = fullyEvolved(pokemon);
        context.regionalForm = regionalForm(pokemon);
        // Uses the already normalized species, so "any" is never a starter.
        context.starter = starter(context.species);
        return context;
    }

    /**
     * Stops at the first source that yields any type: randomizer, then the Pokémon, its form, then
     * its species. Results are normalized and de-duplicated in insertion order, and may be empty.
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
     * Primary and secondary getters win over a "types" collection; the collection is only read
     * when neither getter produced a type.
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

    private static void addType(List<String> result, Object type) {
        String normalized = normalizeType(type);
        if (!normalized.isBlank() && !result.contains(normalized)) {
            result.add(normalized);
        }
    }

    /**
     * Randomizer types take priority over the Pokémon's own types because the randomizer may have
     * reassigned them. Sources are tried in order: battle clone, wild Pokémon, the owner's
     * mapping, then the mapping stored under the all-zero UUID. An array is only accepted if every
     * entry is non-blank.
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
     * Matches by name, arity and a parameter type the Pokémon can be passed as, because the exact
     * parameter class is not referenced at compile time. The first matching public method is used.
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
            // The mapping key is the raw species name followed directly by the Pokémon UUID, with
            // no separator, or just the species name when there is no UUID.
            String key = rawSpeciesName(pokemon) + (uuid == null ? "" : uuid.toString());
            Object value = map.get(key);
            return value instanceof String[] types ? types : new String[0];
        } catch (Exception ignored) {
            return new String[0];
        }
    }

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
     * Matches normalized species labels; both spellings of ultra beast are accepted.
     */
    private static boolean legendary(Object pokemon) {
        Object species = firstValue(pokemon, "getSpecies", "species");
        Object labels = firstValue(species, "getLabels", "labels");
        if (!(labels instanceof Iterable<?> iterable)) {
            return false;
        }

        for (Object label : iterable) {
            String normalized = normalizeSpecies(String.valueOf(label));
            if (normalized.equals("legendary")
                    || normalized.equals("mythical")
                    || normalized.equals("ultrabeast")
                    || normalized.equals("ultra_beast")) {
                return true;
            }
        }

        return false;
    }

    /**
     * A failure while reading the world is treated as "not night" rather than breaking quest
     * handling.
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
     * Returns the biome's registry id such as "minecraft:plains", or "" for a null entity, a biome
     * with no key, or any error.
     */
    private static String biomeId(class_1297 entity) {
        try {
            if (entity == null) {
                return "";
            }
            class_6880<class_1959> biome = entity.method_37908().method_23753(entity.method_24515());
            return biome.method_40230().map(class_5321::method_29177).map(class_2960::toString).orElse("");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The ball comes from the thrown ball entity at capture, otherwise from the Pokémon's caught
     * ball. It is normalized, so a missing name becomes "any".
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
     * The randomizer's answer wins when present. Otherwise an empty evolution list on the Pokémon,
     * then on the species, means fully evolved. With no list found, the result is false.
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
     * Regional when the form name, any Pokémon aspect, or any form aspect contains one of the
     * regional keywords after normalization.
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
        return normalized.contains("alola") || normalized.contains("galar") || normalized.contains("hisui") || normalized.contains("paldea") || normalized.contains("regional");
    }

    private static boolean starter(String species) {
        return List.of("bulbasaur", "charmander", "squirtle", "chikorita", "cyndaquil", "totodile", "treecko", "torchic", "mudkip", "turtwig", "chimchar", "piplup", "snivy", "tepig", "oshawott", "chespin", "fennekin", "froakie", "rowlet", "litten", "popplio", "grookey", "scorbunny", "sobble", "sprigatito", "fuecoco", "quaxly", "pikachu", "eevee").contains(QuestDefinition.normalize(species));
    }

    private static String normalizeType(Object type) {
        if (type == null) {
            return "";
        }

        Object name = firstValue(type, "getName", "name", "getShowdownId", "showdownId");
        return normalizeSpecies(name == null ? type.toString() : name.toString());
    }

    /**
     * Maps "cobblemon:Pikachu " to "pikachu": lower-cases, keeps only the text after the last
     * colon (unless the colon is last), then strips anything outside a-z, 0-9, '_' and '-'. A
     * blank result becomes "any", so this never returns an empty string; a null input throws.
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
}
