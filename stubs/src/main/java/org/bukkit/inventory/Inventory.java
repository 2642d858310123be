// Stand-in for the Paper API type org.bukkit.inventory.Inventory: slots of items (standin.paper.StandInInventory); only the members callers use.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    /** Null for an empty slot. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();

    /** The players who have this inventory open (a live list). */
    List<HumanEntity> getViewers();

    void clear();

    InventoryType getType();

    /** Adds to similar stacks first, then to empty slots; what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
