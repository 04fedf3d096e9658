// Stand-in for the trainer API's event listener.
package com.gitlab.srcmc.rctapi.api.events;

public interface EventListener<T> {
    void notify(T event);
}
