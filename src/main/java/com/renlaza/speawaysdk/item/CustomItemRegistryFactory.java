package com.renlaza.speawaysdk.item;

import com.renlaza.speawaysdk.item.impl.ItemsAdderItemProvider;
import com.renlaza.speawaysdk.item.impl.MultiProviderRegistry;
import com.renlaza.speawaysdk.item.impl.NexoItemProvider;
import com.renlaza.speawaysdk.item.impl.NexoItemResolver;
import com.renlaza.speawaysdk.item.impl.NoopCustomItemRegistry;

import java.util.logging.Logger;

/**
 * Factory for creating the appropriate {@link CustomItemRegistry} at runtime based
 * on which item providers are available on the server.
 */
public final class CustomItemRegistryFactory {

    /**
     * volatile makes the double-checked locking in create() publish a fully built registry.
     */
    private static volatile CustomItemRegistry cached;

    private CustomItemRegistryFactory() {}

    /**
     * Creates a registry instance. Lazily detects which providers are present.
     *
     * @param logger the plugin logger for diagnostics
     * @return the detected or no-op registry
     */
    public static CustomItemRegistry create(Logger logger) {
        // Fast path: one unlocked read of the field once a registry exists.
        CustomItemRegistry local = cached;
        if (local != null) return local;
        synchronized (CustomItemRegistryFactory.class) {
            // The field is checked again under the lock so detect() runs at most once. Later
            // callers' loggers are never used.
            if (cached != null) return cached;
            cached = detect(logger);
            return cached;
        }
    }

    private static CustomItemRegistry detect(Logger logger) {
        boolean hasNexo = NexoItemResolver.isNexoAvailable();
        // Only a ClassNotFoundException counts as absent; other loading errors propagate.
        // Class.forName also initializes the class.
        boolean hasIA = isClassAvailable("dev.lone.itemsadder.api.CustomStack");

        // With both present, each provider is wrapped in one registry rather than either being
        // chosen.
        if (hasNexo && hasIA) {
            logger.info("Both Nexo and ItemsAdder detected. Using multi-provider registry.");
            return new MultiProviderRegistry(new NexoItemProvider(), new ItemsAdderItemProvider());
        } else if (hasNexo) {
            logger.info("Nexo detected. Using Nexo item provider.");
            return new NexoItemProvider();
        } else if (hasIA) {
            logger.info("ItemsAdder detected. Using ItemsAdder item provider.");
            return new ItemsAdderItemProvider();
        }

        logger.fine("No custom item provider detected. Using no-op registry.");
        return new NoopCustomItemRegistry();
    }

    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
