/* Stand-in for OSL's client lifecycle events (host stub): the launcher fires READY, TICK_END and STOP. */
package net.ornithemc.osl.lifecycle.api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Three static events; invoker passes the client to each listener in registration order.
 */
public final class MinecraftClientEvents {
    public static final Event READY = new Event();
    public static final Event TICK_END = new Event();
    public static final Event STOP = new Event();

    private MinecraftClientEvents() {}

    public static final class Event {
        private final List<Consumer<Minecraft>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<Minecraft> listener) { listeners.add(listener); }

        public void invoker(Minecraft mc) { for (Consumer<Minecraft> l : listeners) l.accept(mc); }
    }
}
