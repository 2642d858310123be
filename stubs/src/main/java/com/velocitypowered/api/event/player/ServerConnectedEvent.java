// Stand-in for the Velocity API type com.velocitypowered.api.event.player.ServerConnectedEvent: fired before the player's current server switches.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

/** While it runs, {@code getPlayer().getCurrentServer()} is still the previous server (empty on the first connect). */
public final class ServerConnectedEvent {

    private final Player player;

    public ServerConnectedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
