// Stand-in for the Paper API type org.bukkit.inventory.PlayerInventory: a player's own inventory (standin.paper.StandInPlayerInventory).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
