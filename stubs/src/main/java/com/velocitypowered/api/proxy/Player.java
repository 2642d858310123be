// Stand-in for the Velocity API type com.velocitypowered.api.proxy.Player: only the members the project calls (standin.velocity.StandInProxyPlayer implements them).
package com.velocitypowered.api.proxy;

import java.util.Optional;
import net.kyori.adventure.audience.Audience;

/** A player on the proxy; an Adventure audience, so {@code sendMessage(Component)} reaches its client. */
public interface Player extends Audience {

    /** The backend server the player is on, empty before the first connect. */
    Optional<ServerConnection> getCurrentServer();
}
