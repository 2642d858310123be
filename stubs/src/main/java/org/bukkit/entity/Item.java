// Stand-in for the Paper API type org.bukkit.entity.Item: an item stack lying in the world (standin.paper.StandInItem).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();
}
