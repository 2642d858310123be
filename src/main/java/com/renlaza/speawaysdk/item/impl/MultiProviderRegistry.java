/*
 * Chains several item registries into one and returns the first present result in constructor
 * order; with no providers, every lookup is empty.
 */
package com.renlaza.speawaysdk.item.impl;

import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.util.List;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/** Asks each provider in order; the first that knows the id wins. */
public final class MultiProviderRegistry implements CustomItemRegistry {

    private final List<CustomItemRegistry> providers;

    public MultiProviderRegistry(CustomItemRegistry... providers) {
        // List.of copies the array, so later changes to it have no effect, and it throws on a null
        // provider.
        this.providers = List.of(providers);
    }

    @Override
    public Optional<ItemStack> resolve(String id) {
        for (CustomItemRegistry provider : providers) {
            Optional<ItemStack> item = provider.resolve(id);
            if (item.isPresent()) {
                return item;
            }
        }
        return Optional.empty();
    }
}
