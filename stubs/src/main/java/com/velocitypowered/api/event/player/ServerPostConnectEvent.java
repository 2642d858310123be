// Stand-in for the Velocity API type com.velocitypowered.api.event.player.ServerPostConnectEvent: fired once the player's current server has switched.
package com.velocitypowered.api.event.player;

public final class ServerPostConnectEvent {

    @Override
    public String toString() {
        return "ServerPostConnectEvent";
    }
}
