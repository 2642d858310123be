// Stand-in for the Paper API type org.bukkit.entity.HumanEntity: only the members the project (and triumph-gui) call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, org.bukkit.inventory.InventoryHolder {

    String getName();

    Location getEyeLocation();

    @Override
    PlayerInventory getInventory();

    /** Opens {@code inventory} above the player's own (closing what was open); null when an open handler refused it. */
    InventoryView openInventory(Inventory inventory);

    /** The open view; null when only the player's own inventory is open. */
    InventoryView getOpenInventory();

    void closeInventory();

    boolean isSleeping();
}
