// Stand-in for Forge's IEventBus: subscribe listeners (a Class → its static ones, an object → its instance ones) and post events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);

    /** Calls every matching listener; returns true when the event ended up cancelled. */
    boolean post(Event event);
}
