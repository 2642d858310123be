package com.renlaza.speawaysdk.item.impl;

import com.renlaza.speawaysdk.resourcepack.impl.NexoPackHook;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

/**
 * Reflective access to Nexo's item API ({@code com.nexomc.nexo.api.NexoItems}), so this class loads
 * without Nexo installed.
 */
public final class NexoItemResolver {

    private static final Logger LOGGER = Logger.getLogger(NexoItemResolver.class.getName());

    private NexoItemResolver() {
    }

    public static boolean isNexoAvailable() {
        return NexoPackHook.isAvailable();
    }

    /**
     * {@code NexoItems.itemFromId(id)} built into an ItemStack; empty for an unknown id or when Nexo
     * cannot be reached.
     */
    public static Optional<ItemStack> resolve(String nexoId) {
        try {
            Object builder = Class.forName("com.nexomc.nexo.api.NexoItems")
                    .getMethod("itemFromId", String.class).invoke(null, nexoId);
            if (builder == null) {
                return Optional.empty();
            }
            return Optional.ofNullable((ItemStack) builder.getClass().getMethod("build").invoke(builder));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(Level.FINE, "Nexo item lookup failed for " + nexoId, e);
            return Optional.empty();
        }
    }
}
