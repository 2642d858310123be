// Stand-in for the Velocity API type com.velocitypowered.api.proxy.messages.ChannelMessageSource: what a plugin message came from (a player or a server connection).
package com.velocitypowered.api.proxy.messages;

public interface ChannelMessageSource {
}
