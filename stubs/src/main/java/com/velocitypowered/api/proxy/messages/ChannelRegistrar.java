// Stand-in for the Velocity API type com.velocitypowered.api.proxy.messages.ChannelRegistrar: the channels whose messages fire PluginMessageEvent.
package com.velocitypowered.api.proxy.messages;

public interface ChannelRegistrar {

    void register(ChannelIdentifier... identifiers);

    void unregister(ChannelIdentifier... identifiers);
}
