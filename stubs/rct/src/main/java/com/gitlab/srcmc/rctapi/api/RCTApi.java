// Stand-in for the trainer API: one instance per mod that uses it, each with its event context.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.events.EventContext;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new LinkedHashMap<>();
    private final EventContext eventContext = new EventContext();

    public static RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, ignored -> new RCTApi());
    }

    public static Stream<Map.Entry<String, RCTApi>> getInstances() {
        return INSTANCES.entrySet().stream();
    }

    public static RCTApi getInstance(String modId) {
        return INSTANCES.get(modId);
    }

    public EventContext getEventContext() {
        return eventContext;
    }
}
