package com.renlaza.speawaysdk.item;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * Looks up custom items (Nexo, ItemsAdder) by namespaced id. Obtain one from
 * {@link CustomItemRegistryFactory#create(java.util.logging.Logger)}.
 */
public interface CustomItemRegistry {

    /**
     * @param id namespaced id such as {@code nexo:ruby_sword} or {@code myitems:ruby}
     * @return the item, or empty when no provider knows the id
     */
    Optional<ItemStack> resolve(String id);
}
