package com.renlaza.speawaysdk.item.impl;

import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/** Nexo items: Nexo ids carry no namespace, so {@code nexo:ruby} and {@code ruby} both look up {@code ruby}. */
public final class NexoItemProvider implements CustomItemRegistry {

    private static final String PREFIX = "nexo:";

    @Override
    public Optional<ItemStack> resolve(String id) {
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        return NexoItemResolver.resolve(id.startsWith(PREFIX) ? id.substring(PREFIX.length()) : id);
    }
}
