// Stand-in for the Paper API type org.bukkit.event.HandlerList: the registered @EventHandler methods of one event class.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Registering the same listener twice keeps both entries in this stub. Bukkit's HandlerList
     * throws IllegalStateException when a listener is already registered at that priority.
     */
    public void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(registered -> registered.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        handlers.removeIf(registered -> registered.getPlugin() == plugin);
    }

    /** Handlers in priority order (LOWEST first), registration order within a priority. */
    public RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.sort((a, b) -> a.getPriority().compareTo(b.getPriority()));
        return sorted.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        ALL.forEach(list -> list.unregister(listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.unregister(plugin));
    }

    public static void unregisterAll() {
        ALL.forEach(list -> list.handlers.clear());
    }
}
