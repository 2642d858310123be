// Stand-in for the Velocity API type com.velocitypowered.api.event.player.ServerConnectedEvent: fired before the player's current server switches.
package com.velocitypowered.api.event.player;

/** While it runs, the player's {@code getCurrentServer()} is still the previous server (empty on the first connect). */
public final class ServerConnectedEvent {

    @Override
    public String toString() {
        return "ServerConnectedEvent";
    }
}
