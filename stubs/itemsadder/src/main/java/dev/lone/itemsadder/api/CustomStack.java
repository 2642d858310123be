// Stand-in for the ItemsAdder API type dev.lone.itemsadder.api.CustomStack: an ItemsAdder item, looked up by "namespace:id".
package dev.lone.itemsadder.api;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CustomStack {

    private final Material material;

    CustomStack(Material material) {
        this.material = material;
    }

    /** The loaded item of that id, or null when unknown. */
    public static CustomStack getInstance(String namespacedId) {
        return ItemsAdder.items().get(namespacedId);
    }

    /** A new stack of the item each call. */
    public ItemStack getItemStack() {
        return new ItemStack(material);
    }
}
