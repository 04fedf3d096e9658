// Stand-in for the Pokemon mod's event bus: subscribers, and a post for the game's side.
package com.cobblemon.mod.common.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus<T> {
    private final List<Consumer<T>> subscribers = new ArrayList<>();

    public void subscribe(Consumer<T> subscriber) {
        subscribers.add(subscriber);
    }

    public void post(T event) {
        subscribers.forEach(subscriber -> subscriber.accept(event));
    }
}
