// Stand-in runtime (Velocity proxy): the event manager; @Subscribe methods of registered listeners run on the firing thread.
package standin.velocity;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInEventManager implements EventManager {

    private record Handler(Object plugin, Object listener, Method method, Class<?> eventType) {
    }

    private final StandInProxy proxy;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    StandInEventManager(StandInProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void register(Object plugin, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                if (method.getParameterCount() != 1) {
                    throw new IllegalArgumentException("@Subscribe method " + method + " must take exactly one event");
                }
                // This stub ignores the @Subscribe order, so handlers run in registration order;
                // Velocity sorts handlers by that order.
                handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0]));
            }
        }
    }

    /** Runs the handlers in registration order; one that throws is logged and the rest still run. */
    @Override
    public <E> CompletableFuture<E> fire(E event) {
        for (Handler handler : handlers) {
            if (!handler.eventType().isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                proxy.log("ERROR", "Couldn't pass " + event.getClass().getSimpleName() + " to " + proxy.pluginId(handler.plugin()), e.getCause());
            } catch (IllegalAccessException e) {
                proxy.log("ERROR", "Couldn't pass " + event.getClass().getSimpleName() + " to " + proxy.pluginId(handler.plugin()), e);
            }
        }
        // Velocity runs handlers asynchronously, but this stub has already run them all on the
        // caller's thread.
        return CompletableFuture.completedFuture(event);
    }

    void unregisterAll() {
        handlers.clear();
    }
}
