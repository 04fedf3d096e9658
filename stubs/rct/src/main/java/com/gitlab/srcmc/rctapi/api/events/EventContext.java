// Stand-in for the trainer API's event context: listeners per event type.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posting an event notifies the listeners for its type in the order they were registered; a type
 * with no listeners notifies none.
 */
public class EventContext {
    private final Map<EventType<?>, List<EventListener<?>>> listeners = new HashMap<>();

    public <T> void register(EventType<T> type, EventListener<T> listener) {
        listeners.computeIfAbsent(type, ignored -> new ArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> void post(EventType<T> type, T event) {
        for (EventListener<?> listener : listeners.getOrDefault(type, List.of())) {
            ((EventListener<T>) listener).notify(event);
        }
    }
}
