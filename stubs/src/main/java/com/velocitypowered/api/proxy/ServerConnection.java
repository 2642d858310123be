// Stand-in for the Velocity API type com.velocitypowered.api.proxy.ServerConnection: a player's connection to a backend server.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

public interface ServerConnection extends ChannelMessageSource {

    /** Sends a plugin message to the backend server over this connection; false if the connection is gone. */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
