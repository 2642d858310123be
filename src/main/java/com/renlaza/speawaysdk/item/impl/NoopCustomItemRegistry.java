package com.renlaza.speawaysdk.item.impl;

import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/** Used when no custom item plugin is installed: knows no item. */
public final class NoopCustomItemRegistry implements CustomItemRegistry {

    @Override
    public Optional<ItemStack> resolve(String id) {
        return Optional.empty();
    }
}
