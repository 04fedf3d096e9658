// Stand-in for the trainer API's event type.
package com.gitlab.srcmc.rctapi.api.events;

public class EventType<T> {
}
