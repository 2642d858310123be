/*
 * A Bukkit player event that carries the player who has been authenticated. Listeners are found
 * through one static handler list, which the instance accessor and the static accessor both
 * return.
 */
package com.renlaza.speawaysdk.auth;

import java.util.Random;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Bukkit event SDK untuk player yang sudah ter-autentikasi.
 */
public final class PlayerAuthenticatedEvent extends PlayerEvent {

    private static int eventSeed = 0xE640C5A2 ^ new Random(6595732123292108333L).nextInt();

    /**
     * Bukkit reaches handlers through the static getHandlerList, so getHandlers must return this
     * same list or registered listeners would miss the event.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private transient int sessionToken;

    public PlayerAuthenticatedEvent(@NotNull Player who) {
        super(who);
        xorInts(0x3AAC2FFF ^ 0x1A57AB7B, 1862529035);
        sessionToken = 0x2A6E1599 ^ eventSeed;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    private static int xorInts(int left, int right) {
        return right ^ left;
    }
}
