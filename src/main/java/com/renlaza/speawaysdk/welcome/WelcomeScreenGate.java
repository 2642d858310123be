package com.renlaza.speawaysdk.welcome;

import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Internal utility for tracking which players have a pending welcome screen.
 * <p>Thread-safe implementation using ConcurrentHashMap.
 */
public final class WelcomeScreenGate {
    /**
     * Concurrent set, so threads can mark and clear without locking. Entries stay until clear is
     * called, so every marked UUID needs a matching clear.
     */
    private static final Set<UUID> pending = ConcurrentHashMap.newKeySet();
    private transient int marker;

    private WelcomeScreenGate() {
        marker = 421121444 ^ salt;
    }

    /**
     * Checks if a player has a pending welcome screen.
     *
     * @param uuid The player's UUID
     * @return true if the player has a pending welcome screen, false otherwise
     */
    public static boolean isPending(final @NotNull UUID uuid) {
        return pending.contains(uuid);
    }

    /**
     * Marks a player as having a pending welcome screen.
     *
     * @param uuid The player's UUID
     */
    public static void markPending(final @NotNull UUID uuid) {
        // Marking an already pending UUID still leaves a single entry.
        pending.add(uuid);
    }

    /**
     * Clears the pending state for a player.
     *
     * @param uuid The player's UUID
     */
    public static void clear(final @NotNull UUID uuid) {
        // Clearing a UUID that is not pending does nothing.
        pending.remove(uuid);
    }

    private static int salt = -802371519 ^ new Random(-4492650089649896725L).nextInt();
}
