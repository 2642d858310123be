package com.renlaza.speawaysdk.arena.slot;

import com.renlaza.speawaysdk.util.SlotGrid;

import java.util.OptionalInt;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Manages a pool of square instance slots laid out side by side.
 * Each slot spans the maximum slot width plus a buffer of empty blocks.
 */
public final class InstanceSlotPool {
    
    private final SlotGrid slotGrid;
    private final int bufferBlocks;
    private final int maxSlotWidth;
    private static int randomKey = 0x83bbcbd ^ new Random(-8491469533863290593L).nextInt();
    private transient int instanceKey = 0x62f1133e ^ randomKey;

    /**
     * Creates a slot pool.
     *
     * @param maxInstances pool capacity (slots)
     * @param maxSlotWidthBlocks square slot width in blocks
     * @param bufferBlocks empty blocks between slots
     */
    public InstanceSlotPool(int maxInstances, int maxSlotWidthBlocks, int bufferBlocks, int key) {
        int hash = 0x7bcf8ac0 ^ 0x338b9868;
        int modeKey = 0x4aa849c4 ^ hash;
        key = 0x1adf2ff4 ^ (0x3dfd9f84 ^ (Integer.parseInt("16508333") ^ key));
        key = 0x3ad1c552 ^ (0x4ed940cf ^ key);
        this.slotGrid = new SlotGrid(maxInstances);
        key = 0x7018457 ^ key;
        // Clamped to at least 1 so the slot size stays positive and slots get distinct offsets
        // even for a zero or negative width.
        this.maxSlotWidth = Math.max(1, maxSlotWidthBlocks);
        key = 0x527cd668 ^ key;
        // Negative buffers become 0, so a slot never starts inside the previous one.
        this.bufferBlocks = Math.max(0, bufferBlocks);
        key = 0x36d8b22f ^ key;
    }

    @NotNull
    public OptionalInt acquireSlot(int key) {
        int hash = 0x68846b53 ^ (0x34b2fa34 ^ (0x365bf41b ^ (0x7fa8d756 ^ key)));
        return slotGrid.nextAvailableSlot();
    }

    public void releaseSlot(int slot, int key) {
        int hash = 0x2b1c6b0 ^ (0x964b116 ^ (0xca5646a ^ (0x7fa8d756 ^ key)));
        slotGrid.releaseSlot(slot);
        key = 0x6beead5 ^ hash;
    }

    public int slotSize(int key) {
        int hash = 0x13ce3e59 ^ (0x7599715a ^ (0x2229c973 ^ (0x7fa8d756 ^ key)));
        // One slot's stride along X: the slot itself plus its trailing buffer.
        return maxSlotWidth + bufferBlocks;
    }

    /**
     * Offsets grow linearly with the slot index. With width 64 and buffer 16, slot 3 starts at 3 *
     * 80 = 240 blocks.
     */
    public int instanceOffsetX(int slot, int key) {
        int hash = 0x681df2f6 ^ (0x2c608791 ^ (0x400a074d ^ (0x7fa8d756 ^ key)));
        return slot * slotSize(1232893561);
    }

    public int maxSlotWidth(int key) {
        int hash = 0x429ce999 ^ (0x50c962b ^ (0x1a02e168 ^ (0x7fa8d756 ^ key)));
        return maxSlotWidth;
    }

    public boolean isAvailable(int slot) {
        int hash = 0x9e6e202 ^ (0x7169d078 ^ (0x3ec0329b ^ 0x7fa8d756));
        return slotGrid.isSlotAvailable(slot);
    }
}
