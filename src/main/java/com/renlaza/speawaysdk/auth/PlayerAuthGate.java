package com.renlaza.speawaysdk.auth;

import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Holder global untuk check "pending auth" per UUID.
 *
 * <p>Default lambda {@code uuid -> false} = tidak ada player yang pending
 * sampai {@link #setPendingCheck(Predicate)} dipanggil.
 */
public final class PlayerAuthGate {

    /** Slot mutable, diganti lewat {@link #setPendingCheck(Predicate)}. */
    private static volatile Predicate<UUID> pendingCheck = uuid -> false;

    private static int seed = 0x36A3F644 ^ new Random(408835333932711675L).nextInt();

    private transient int instanceSeed;

    private PlayerAuthGate() {
        xorInts(0x3E432EC7 ^ 0x1086B203, 629360189);
        instanceSeed = 0x2DB2DCB0 ^ seed;
    }

    /**
     * Apakah UUID ini pending auth? Default false sampai check lain
     * dipasang.
     */
    public static boolean isPending(@NotNull UUID uuid) {
        // The predicate is read from the volatile field on each call, so a check installed from
        // another thread applies to the next call without locking.
        return pendingCheck.test(uuid);
    }

    /** Pasang check yang dipakai {@link #isPending(UUID)}. */
    public static void setPendingCheck(@NotNull Predicate<UUID> check) {
        // This replaces the previous check outright and does not chain with it, so the last caller
        // wins.
        pendingCheck = check;
    }

    private static int xorInts(int left, int right) {
        return left ^ right;
    }
}
