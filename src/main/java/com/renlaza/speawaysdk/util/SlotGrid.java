package com.renlaza.speawaysdk.util;

import java.util.BitSet;
import java.util.OptionalInt;

/**
 * Fixed number of numbered slots that are claimed and released; safe to use from any thread.
 */
public final class SlotGrid {

    private final int capacity;
    private final BitSet taken = new BitSet();

    public SlotGrid(int capacity) {
        this.capacity = Math.max(0, capacity);
    }

    /**
     * Claims the lowest free slot; empty when every slot is taken.
     */
    public synchronized OptionalInt nextAvailableSlot() {
        int slot = taken.nextClearBit(0);
        if (slot >= capacity) {
            return OptionalInt.empty();
        }
        taken.set(slot);
        return OptionalInt.of(slot);
    }

    /**
     * Frees the slot; out-of-range or already free slots are ignored.
     */
    public synchronized void releaseSlot(int slot) {
        if (slot >= 0 && slot < capacity) {
            taken.clear(slot);
        }
    }

    public synchronized boolean isSlotAvailable(int slot) {
        return slot >= 0 && slot < capacity && !taken.get(slot);
    }
}
