// Stand-in for the Paper API type org.bukkit.inventory.EquipmentSlot: which hand (or armour slot) an action used.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY
}
