// Stand-in for Forge's IEventBus (eventbus): only what the mod and the launcher call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Binds the @SubscribeEvent methods: instance methods of an object, static methods of a Class. */
    void register(Object target);

    /** The event type is the consumer's type argument. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Returns whether the event was cancelled. */
    boolean post(Event event);
}
