/*
 * Sends proxy requests over the BungeeCord plugin channel. connect registers the outgoing channel
 * when needed, encodes the request and sends it through the given player's connection.
 */
package com.renlaza.speawaysdk.messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.jetbrains.annotations.NotNull;

/**
 * Paper side of the BungeeCord plugin channel, which BungeeCord and Velocity both understand.
 */
public final class BungeeCordMessenger {

    public static final String CHANNEL = "BungeeCord";

    private BungeeCordMessenger() {
    }

    public static void ensureOutgoingChannel(@NotNull Plugin plugin) {
        Messenger messenger = plugin.getServer().getMessenger();
        // Registration is checked first, so repeated calls register the channel only once.
        if (!messenger.isOutgoingChannelRegistered(plugin, CHANNEL)) {
            messenger.registerOutgoingPluginChannel(plugin, CHANNEL);
        }
    }

    /** Asks the proxy to move the player to the named server ("Connect" sub-channel). */
    public static void connect(@NotNull Plugin plugin, @NotNull Player player, @NotNull String server) {
        if (server.isBlank()) {
            throw new IllegalArgumentException("server name is blank");
        }
        ensureOutgoingChannel(plugin);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // writeUTF prefixes each string with a two-byte length in modified UTF-8, which is the
            // framing the proxy uses to read the sub-channel and the server name.
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            // writeUTF throws when a string encodes to more than 65535 bytes; that case is
            // rethrown unchecked here.
            throw new IllegalStateException(e);
        }
        player.sendPluginMessage(plugin, CHANNEL, bytes.toByteArray());
    }
}
