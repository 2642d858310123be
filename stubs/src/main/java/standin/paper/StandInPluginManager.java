// Stand-in runtime (Paper server): loaded plugins, enable/disable, and event delivery to registered @EventHandler methods.
package standin.paper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    synchronized void add(Plugin plugin) {
        String key = plugin.getName().toLowerCase(Locale.ROOT);
        if (plugins.containsKey(key)) {
            throw new IllegalArgumentException("Ambiguous plugin name '" + plugin.getName() + "'");
        }
        plugins.put(key, plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return name == null ? null : plugins.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.log("INFO", "[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName(), null);
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.log("ERROR", "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
            return;
        }
        enabledOrder.add(plugin);
        callEvent(new PluginEnableEvent(plugin));
    }

    /** Plugins in the order they were enabled; the server disables them in reverse, dependents first. */
    final List<Plugin> enabledOrder = new ArrayList<>();

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.log("INFO", "[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName(), null);
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.log("ERROR", "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
        // Paper, when disabling a plugin, also unregisters the plugin's services and its incoming
        // plugin channels, besides its tasks, listeners and outgoing channels; this stub leaves
        // services and incoming channels registered.
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
        callEvent(new PluginDisableEvent(plugin));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        // Walking up the superclasses also registers private and package-private @EventHandler
        // methods declared in parent classes; Bukkit uses only getMethods and getDeclaredMethods
        // of the listener's own class, so it never registers those.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            methods.addAll(List.of(type.getDeclaredMethods()));
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.log("ERROR", plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass(), null);
                continue;
            }
            handlerList(params[0]).register(new RegisteredListener(listener, plugin, method, handler.priority(), handler.ignoreCancelled()));
        }
    }

    /** The HandlerList of the nearest class declaring a static getHandlerList(), as Bukkit finds it. */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("getHandlerList of " + type.getName() + " failed", e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (!registered.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registered.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                server.log("ERROR", "Could not pass event " + event.getEventName() + " to "
                        + registered.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    /** Plugins in load (and enable) order: dependencies and soft dependencies first; one missing a hard dependency is left out (logged). */
    List<PluginDescriptionFile> loadOrder(List<PluginDescriptionFile> found) {
        List<PluginDescriptionFile> order = new ArrayList<>();
        List<PluginDescriptionFile> waiting = new ArrayList<>(found);
        boolean progress = true;
        while (!waiting.isEmpty() && progress) {
            progress = false;
            for (PluginDescriptionFile plugin : new ArrayList<>(waiting)) {
                List<String> missing = new ArrayList<>();
                for (String dep : plugin.getDepend()) {
                    if (getPlugin(dep) == null && named(found, dep) == null) {
                        missing.add(dep);
                    }
                }
                if (!missing.isEmpty()) {
                    server.log("ERROR", "Could not load '" + plugin.getName() + "': Unknown/missing dependency plugins: " + missing, null);
                    waiting.remove(plugin);
                    progress = true;
                    continue;
                }
                boolean ready = true;
                List<String> deps = new ArrayList<>(plugin.getDepend());
                deps.addAll(plugin.getSoftDepend());
                for (String dep : deps) {
                    PluginDescriptionFile other = named(waiting, dep);
                    if (other != null && other != plugin) {
                        ready = false;
                    }
                }
                if (ready) {
                    order.add(plugin);
                    waiting.remove(plugin);
                    progress = true;
                }
            }
        }
        order.addAll(waiting);
        return order;
    }

    private static PluginDescriptionFile named(List<PluginDescriptionFile> descriptions, String name) {
        return descriptions.stream().filter(d -> d.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
