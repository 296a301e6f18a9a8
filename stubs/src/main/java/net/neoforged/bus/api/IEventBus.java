// Stand-in for NeoForge's IEventBus.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * The listener gets the posted events of the type it takes.
     */
    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * A class registers its static @SubscribeEvent methods, an object its instance ones.
     */
    void register(Object target);

    <T extends Event> T post(T event);
}
