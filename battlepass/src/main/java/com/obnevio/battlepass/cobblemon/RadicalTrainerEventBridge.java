/*
 * Hooks an optional trainer mod's battle-end event into the quest manager, using only reflection
 * so nothing of that mod is needed at compile time. When both required mods are loaded, it finds
 * the BATTLE_ENDED event type and builds a dynamic proxy listener. It registers that listener on
 * each API context from getInstances and on the "rctmod" instance. When a battle ends, the proxy
 * reads the winners and losers, and only when a loser is an NPC trainer does each winning player
 * get onTrainerDefeated. firstValue is the shared lookup all of this relies on.
 */
package com.obnevio.battlepass.cobblemon;

import com.obnevio.battlepass.BattlePassMod;
import com.obnevio.battlepass.quests.QuestManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

public final class RadicalTrainerEventBridge {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private RadicalTrainerEventBridge() {
    }

    public static void register(QuestManager questManager) {
        if (!FabricLoader.getInstance().isModLoaded("rctmod") || !FabricLoader.getInstance().isModLoaded("rctapi")) {
            BattlePassMod.LOGGER.info("Radical Cobblemon Trainers not detected; trainer quests will stay hidden.");
            return;
        }
        // Lets only one call through to registration; the flag is cleared on failure so a later
        // call can try again.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        try {
            Class<?> apiClass = Class.forName("com.gitlab.srcmc.rctapi.api.RCTApi");
            Class<?> eventsClass = Class.forName("com.gitlab.srcmc.rctapi.api.events.Events");
            Object battleEndedType = eventsClass.getField("BATTLE_ENDED").get(null);
            Class<?> eventTypeClass = Class.forName("com.gitlab.srcmc.rctapi.api.events.EventType");
            Class<?> listenerClass = Class.forName("com.gitlab.srcmc.rctapi.api.events.EventListener");
            Class<?> eventContextClass = Class.forName("com.gitlab.srcmc.rctapi.api.events.EventContext");
            Method registerMethod = eventContextClass.getMethod("register", eventTypeClass, listenerClass);

            int registered = 0;
            Object instancesStream = apiClass.getMethod("getInstances").invoke(null);
            // If getInstances does not return a Stream, only the named instance below is
            // registered.
            if (instancesStream instanceof Stream<?> stream) {
                for (Object entry : stream.toList()) {
                    // Entries may be Map.Entry objects or other holders that expose getValue or
                    // value.
                    Object api = entry instanceof Map.Entry<?, ?> mapEntry
                            ? mapEntry.getValue()
                            : firstValue(entry, "getValue", "value");
                    if (registerApiInstance(api, battleEndedType, listenerClass, registerMethod, questManager)) {
                        registered++;
                    }
                }
            }

            // The named "rctmod" context is tried as well and added to the count if it registers.
            Object rctApi = apiClass.getMethod("getInstance", String.class).invoke(null, "rctmod");
            if (registerApiInstance(rctApi, battleEndedType, listenerClass, registerMethod, questManager)) {
                registered++;
            }
            BattlePassMod.LOGGER.info("Registered Radical Cobblemon Trainers battle pass hooks on {} API context(s).", registered);
        } catch (Exception exception) {
            REGISTERED.set(false);
            BattlePassMod.LOGGER.warn("Unable to register Radical Cobblemon Trainers hooks", exception);
        }
    }

    /**
     * Returns false for a null API or any reflective failure, and logs it only at debug level, so
     * one bad context does not stop the others.
     */
    private static boolean registerApiInstance(Object api, Object battleEndedType, Class<?> listenerClass, Method registerMethod, QuestManager questManager) {
        if (api == null) {
            return false;
        }
        try {
            Object eventContext = api.getClass().getMethod("getEventContext").invoke(api);
            Object listener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass},
                    (proxy, method, args) -> {
                        // The proxy returns null for every interface method and acts only on a
                        // single-argument notify call.
                        if ("notify".equals(method.getName()) && args != null && args.length == 1) {
                            handleBattleEnded(args[0], questManager);
                        }
                        return null;
                    }
            );
            registerMethod.invoke(eventContext, battleEndedType, listener);
            return true;
        } catch (Exception exception) {
            BattlePassMod.LOGGER.debug("Skipped one RCT API context while registering battle pass hooks", exception);
            return false;
        }
    }

    private static void handleBattleEnded(Object event, QuestManager questManager) {
        // Returns quietly when the event carries no state.
        Object state = firstValue(event, "getValue", "value");
        if (state == null) {
            return;
        }
        List<class_3222> winningPlayers = trainerPlayers(firstValue(state, "getWinners", "winners"));
        // Example: winners [player A, player B] and losers [a TrainerNPC] give both players
        // credit; if the losers are only players, nobody is credited.
        boolean defeatedNpcTrainer = !trainerNpcs(firstValue(state, "getLosers", "losers")).isEmpty();
        if (!defeatedNpcTrainer) {
            return;
        }
        for (class_3222 player : winningPlayers) {
            questManager.onTrainerDefeated(player);
        }
    }

    private static List<class_3222> trainerPlayers(Object trainers) {
        List<class_3222> players = new ArrayList<>();
        if (trainers instanceof Iterable<?> iterable) {
            for (Object trainer : iterable) {
                Object player = firstValue(trainer, "getPlayer", "player");
                // Winners whose player value is not a class_3222 are skipped.
                if (player instanceof class_3222 serverPlayer) {
                    players.add(serverPlayer);
                }
            }
        }
        return players;
    }

    private static List<Object> trainerNpcs(Object trainers) {
        List<Object> npcs = new ArrayList<>();
        if (trainers instanceof Iterable<?> iterable) {
            for (Object trainer : iterable) {
                // A null trainer maps to an empty class name, so it is never counted as an NPC.
                String className = trainer == null ? "" : trainer.getClass().getName();
                if (className.endsWith(".TrainerNPC") || className.contains("TrainerNPC")) {
                    npcs.add(trainer);
                }
            }
        }
        return npcs;
    }

    /**
     * For each name in order, it tries a public no-argument method first, then a field declared on
     * the runtime class itself. For example, ("getValue", "value") tries getValue(), then a
     * getValue field, then value(), then a value field. A null result or any exception moves on to
     * the next try, and null comes back when all of them fail.
     */
    private static Object firstValue(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                Method method = target.getClass().getMethod(name);
                if (method.getParameterCount() == 0) {
                    Object value = method.invoke(target);
                    if (value != null) {
                        return value;
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                Field field = target.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(target);
                if (value != null) {
                    return value;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
