package com.renlaza.speawaysdk.kit;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Settings of one kit editor session, made by {@link InventoryKitEditorSessionBuilder}. A null
 * filter or validator allows everything; a null cancel slot means there is no cancel icon.
 */
public record InventoryKitEditorSession(
        String title,
        int size,
        Map<Integer, ItemStack> initialContents,
        Integer cancelSlot,
        Predicate<ItemStack> categoryFilter,
        Predicate<KitPlacementContext> placementValidator,
        Consumer<KitContents> onSave,
        Consumer<Player> onDiscard) {

    // The trailing seed argument is not used.
    public InventoryKitEditorSession(String title, int size, Map<Integer, ItemStack> initialContents, Integer cancelSlot,
                                     Predicate<ItemStack> categoryFilter, Predicate<KitPlacementContext> placementValidator,
                                     Consumer<KitContents> onSave, Consumer<Player> onDiscard, int seed) {
        this(title, size, initialContents, cancelSlot, categoryFilter, placementValidator, onSave, onDiscard);
    }

    public boolean allowsItem(ItemStack item) {
        return categoryFilter == null || categoryFilter.test(item);
    }

    public boolean allowsPlacement(KitPlacementContext context) {
        return placementValidator == null || placementValidator.test(context);
    }
}
