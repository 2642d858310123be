// Stand-in for the Paper API type org.bukkit.inventory.InventoryView: what a player has open, a top inventory above their own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

// An abstract class, not an interface: triumph-gui (built against older Bukkit) calls it with invokevirtual.
public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /** The inventory a raw slot number of this view lies in: top first, then bottom; null outside the window (-999). */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        int topSize = getTopInventory().getSize();
        return rawSlot < topSize ? getTopInventory() : getBottomInventory();
    }

    /** The slot index within the inventory that holds the raw slot. */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }
}
