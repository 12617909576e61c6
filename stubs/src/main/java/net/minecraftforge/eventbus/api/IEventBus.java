// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Takes the static @SubscribeEvent methods of a class. */
    void register(Object target);

    /** Stand-in: the event type is given, where Forge reads it from the listener. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls, in the order they came, each listener whose parameter type the event is. */
    boolean post(Event event);
}
