// Stand-in for Forge's event bus interface; not packed into the mod's jar.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    /**
     * Hands the event to every registered listener: the stand-in only ever posts
     * FMLCommonSetupEvent, so it does not sort listeners by event type.
     */
    void post(Object event);
}
