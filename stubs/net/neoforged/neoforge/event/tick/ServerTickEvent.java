/* Stand-in for NeoForge's ServerTickEvent: posted before (Pre) and after (Post) each server tick. */
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    public static class Pre extends ServerTickEvent { }

    public static class Post extends ServerTickEvent { }
}
