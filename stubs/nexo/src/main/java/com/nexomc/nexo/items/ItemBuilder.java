// Stand-in for the Nexo API type com.nexomc.nexo.items.ItemBuilder: a Nexo item definition that builds its ItemStack.
package com.nexomc.nexo.items;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ItemBuilder {

    private final Material material;

    public ItemBuilder(Material material) {
        this.material = material;
    }

    /** A new stack of the item each call. */
    public ItemStack build() {
        return new ItemStack(material);
    }
}
