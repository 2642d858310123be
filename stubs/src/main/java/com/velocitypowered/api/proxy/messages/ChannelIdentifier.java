// Stand-in for the Velocity API type com.velocitypowered.api.proxy.messages.ChannelIdentifier: names a plugin message channel.
package com.velocitypowered.api.proxy.messages;

public interface ChannelIdentifier {

    /** The channel name as sent on the wire, e.g. "bungeecord:main". */
    String getId();
}
