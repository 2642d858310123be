/*
 * Holds a kit's slot-to-item map. The constructor copies the given map into its own HashMap, so
 * later changes to the caller's map don't show here. slots() returns a read-only view of that
 * copy, which throws on modification.
 */
package com.renlaza.speawaysdk.kit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.inventory.ItemStack;

public final class KitContents {

    private final Map<Integer, ItemStack> slots;
    private static int slotsSeed;

    static {
        slotsSeed = 0x29bb0231 ^ new Random(5593157533924666062L).nextInt();
    }

    private transient int kitMarker;

    public KitContents(Map<Integer, ItemStack> slots, int unusedArgumentPlaceholder) {
        kitMarker = 0x7508f ^ slotsSeed;
        this.slots = new HashMap<>(slots);
    }

    public KitContents(Map<Integer, ItemStack> slots) {
        this(slots, 0);
    }

    public Map<Integer, ItemStack> slots() {
        return Collections.unmodifiableMap(slots);
    }
}
