/*
 * Looks up ItemsAdder items by namespaced id through reflection, turning every failure into an
 * empty Optional so a chained registry can move on to its next provider.
 */
package com.renlaza.speawaysdk.item.impl;

import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

/**
 * ItemsAdder items through {@code dev.lone.itemsadder.api.CustomStack} (by reflection, so this
 * class loads without ItemsAdder installed).
 */
public final class ItemsAdderItemProvider implements CustomItemRegistry {

    private static final Logger LOGGER = Logger.getLogger(ItemsAdderItemProvider.class.getName());

    /** {@code CustomStack.getInstance("namespace:id").getItemStack()}; empty for an unknown id. */
    @Override
    public Optional<ItemStack> resolve(String id) {
        // Null or blank ids return empty before any reflection runs.
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        try {
            // When ItemsAdder is absent, the ClassNotFoundException lands in the catch below.
            Object stack = Class.forName("dev.lone.itemsadder.api.CustomStack")
                    .getMethod("getInstance", String.class).invoke(null, id);
            if (stack == null) {
                return Optional.empty();
            }
            // A getItemStack result that is not an ItemStack throws ClassCastException, which the
            // same catch handles.
            return Optional.ofNullable((ItemStack) stack.getClass().getMethod("getItemStack").invoke(stack));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(Level.FINE, "ItemsAdder item lookup failed for " + id, e);
            return Optional.empty();
        }
    }
}
