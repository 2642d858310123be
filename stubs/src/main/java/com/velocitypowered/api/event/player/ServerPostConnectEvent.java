// Stand-in for the Velocity API type com.velocitypowered.api.event.player.ServerPostConnectEvent: fired once the player's current server has switched.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

public final class ServerPostConnectEvent {

    private final Player player;

    public ServerPostConnectEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
