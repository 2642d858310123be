/*
 * Immutable value for one spawned arena: its id, source template, slot index, integer origin
 * coordinates and state. The eight-argument constructor first delegates to the canonical one, so
 * every instance holds exactly the seven components. The overloads that take an extra int return
 * the same component as the matching generated accessor.
 */
package com.renlaza.speawaysdk.arena.model;

import java.util.Random;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A spawned instance of a template, occupying a specific slot in the world.
 */
public record ArenaInstance(
    @NotNull UUID id,
    @NotNull ArenaTemplate template,
    int slotIndex,
    int originX,
    int originY,
    int originZ,
    @NotNull ArenaState state
) {
    private static int __pfSaltMain = 0;

    static {
        // The fixed seed makes nextInt return the same value on every run, so this static value is
        // deterministic.
        __pfSaltMain = 0x343afd8f ^ new Random(137669568119708389l).nextInt();
    }
    private static int __pfObf_latch = 0;

    /**
     * The trailing int does not reach any component: after the canonical constructor runs, it only
     * feeds local values.
     */
    public ArenaInstance(@NotNull UUID id, @NotNull ArenaTemplate template, int slotIndex, int originX, int originY, int originZ, @NotNull ArenaState state, int __pfSalt) {
        this(id, template, slotIndex, originX, originY, originZ, state);
        final int __pfSaltChild = 0x64c460be ^ (0xf35bdb5 ^ 0x7d9559b9);
        final int __pfChild = 0x45495857 ^ (0x5b3a6931 ^ (1911258120 ^ __pfSalt));
        // This static field is shared by every instance, and each call of this constructor
        // overwrites it.
        __pfObf_latch = 0x69cc6291 ^ __pfSaltMain;
        final int __pfChildB = 0xf539b39 ^ __pfChild;
    }

    @NotNull
    public UUID id(int __pfSalt) {
        final int __pfChild = 0x17ce8287 ^ (0x4c4c46e7 ^ (0x52a5bd48 ^ (0x4e0d553f ^ __pfSalt)));
        return id;
    }

    @NotNull
    public ArenaTemplate template(int __pfSalt) {
        final int __pfChild = 0x3fc86d26 ^ (0x52f0318c ^ (0x5509fd2 ^ (0x4e0d553f ^ __pfSalt)));
        return template;
    }

    public int slotIndex(int __pfSalt) {
        final int __pfChild = 0x119912a0 ^ (0x4d8f3a7e ^ (0x6d34b77f ^ (0x4e0d553f ^ __pfSalt)));
        return slotIndex;
    }

    public int originX(int __pfSalt) {
        final int __pfChild = 0x637dffb5 ^ (0x644d0ef8 ^ (0x333d9e64 ^ (0x4e0d553f ^ __pfSalt)));
        return originX;
    }

    public int originY(int __pfSalt) {
        final int __pfChild = 0x25db86a ^ (0x164a0e20 ^ (0x195193fa ^ (0x4e0d553f ^ __pfSalt)));
        return originY;
    }

    public int originZ(int __pfSalt) {
        final int __pfChild = 0x31bf4c2e ^ (0x342a9fec ^ (0x168f07d3 ^ (0x4e0d553f ^ __pfSalt)));
        return originZ;
    }

    @NotNull
    public ArenaState state() {
        final int __pfChild = 0x1c65851 ^ (0x4d4cf700 ^ (0x1a105b07 ^ 0x4e0d553f));
        return state;
    }
}
