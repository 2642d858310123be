/*
 * Record carrying the player, target slot and item for a placement validator to check. The
 * four-argument constructor delegates to the canonical one, so its extra int leaves the three
 * components unchanged.
 */
package com.renlaza.speawaysdk.kit;

import java.util.Random;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public record KitPlacementContext(Player player, int slot, ItemStack item) {

    private static int recordSeed;

    static {
        recordSeed = 0xf966f62a ^ new Random(8426859058961935968L).nextInt();
    }

    private static transient int recordMarker;

    public KitPlacementContext(Player player, int slot, ItemStack item, int salt) {
        this(player, slot, item);
        recordMarker = 0x3d872f51 ^ recordSeed;
    }
}
