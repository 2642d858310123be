/*
 * Carries named messages between the proxy and backend servers over a single plugin-messaging
 * channel. Each message is framed as a modified-UTF inner channel name, a four-byte length and the
 * payload, then sent through the server connection of a connected player. Frames that find no
 * connection wait in a queue, which is drained when a player finishes connecting to a server.
 * Incoming frames on the channel from backend servers are decoded and passed to the handler
 * registered for their inner name. The two @Subscribe methods run only once an instance is
 * registered as a Velocity event listener.
 */
package com.renlaza.speawaysdk.velocity.messaging;

import com.renlaza.speawaysdk.messaging.MessagingBackend;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.logging.Logger;

/** BungeeCord plugin messaging backend for Velocity. */
public class VelocityBungeeCordMessaging implements MessagingBackend {
    private static final Logger LOGGER = Logger.getLogger(VelocityBungeeCordMessaging.class.getName());

    private final ProxyServer server;
    private final MinecraftChannelIdentifier identifier;
    /**
     * One handler per inner channel name; a later subscribe call replaces the earlier handler.
     */
    private final Map<String, Consumer<byte[]>> handlers = new ConcurrentHashMap<>();
    /**
     * Encoded frames that no connection accepted, kept in order and unbounded until sent or
     * cleared by shutdown.
     */
    private final Queue<byte[]> pending = new ConcurrentLinkedQueue<>();
    private volatile boolean active = true;

    public VelocityBungeeCordMessaging(ProxyServer server, String bungeeCordChannel) {
        this.server = server;
        this.identifier = resolveChannel(bungeeCordChannel);
        // Registering makes the proxy recognise the identifier; shutdown unregisters it.
        server.getChannelRegistrar().register(identifier);
    }

    /**
     * A null or blank value, or "BungeeCord" in any case, gives bungeecord:main. Any value
     * containing a colon is used as is, so "myplugin:events" stays. Anything else, such as
     * "events", logs a warning and falls back to bungeecord:main.
     */
    private static MinecraftChannelIdentifier resolveChannel(String configured) {
        if (configured == null || configured.isBlank()) {
            return MinecraftChannelIdentifier.from("bungeecord:main");
        }
        if (configured.contains(":")) {
            return MinecraftChannelIdentifier.from(configured);
        }
        if ("BungeeCord".equalsIgnoreCase(configured)) {
            return MinecraftChannelIdentifier.from("bungeecord:main");
        }
        LOGGER.warning("Unrecognized bungee channel '" + configured + "'; using bungeecord:main");
        return MinecraftChannelIdentifier.from("bungeecord:main");
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void publish(String channel, byte[] payload) {
        if (!active) return;
        byte[] encoded = encode(channel, payload);
        // encode returns null only when writing fails, for instance a name too long for writeUTF,
        // and such a message is dropped rather than queued.
        if (encoded == null || trySend(encoded)) return;
        pending.add(encoded);
    }

    @Override
    public void publishToPlayer(UUID playerUuid, String channel, byte[] payload) {
        if (!active) return;
        byte[] encoded = encode(channel, payload);
        if (encoded == null) return;

        // The target player's own server is tried first; if that fails, any player's connection is
        // used and the frame is queued last, so the message may land on a different backend.
        Optional<Player> player = server.getPlayer(playerUuid);
        if (player.isPresent()) {
            Optional<ServerConnection> connection = player.get().getCurrentServer();
            if (connection.isPresent() && connection.get().sendPluginMessage(identifier, encoded)) {
                return;
            }
        }
        if (!trySend(encoded)) {
            pending.add(encoded);
        }
    }

    /**
     * Channel "sync" with a 3-byte payload encodes to 2 + 4 + 4 + 3 = 13 bytes: the UTF length,
     * the name, the int length and the payload.
     */
    private byte[] encode(String channel, byte[] payload) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeUTF(channel);
            output.writeInt(payload.length);
            output.write(payload);
            return buffer.toByteArray();
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Stops at the first connection that accepts, so one publish reaches a single backend, not
     * every server.
     */
    private boolean trySend(byte[] data) {
        for (Player player : server.getAllPlayers()) {
            Optional<ServerConnection> connection = player.getCurrentServer();
            if (connection.isPresent() && connection.get().sendPluginMessage(identifier, data)) {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onServerConnected(ServerPostConnectEvent event) {
        byte[] data;
        // Drains in order; on the first failure the frame is put back at the tail and draining
        // stops, so queue order can change.
        while ((data = pending.poll()) != null) {
            if (!trySend(data)) {
                pending.add(data);
                return;
            }
        }
    }

    @Override
    public void subscribe(String channel, Consumer<byte[]> handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void shutdown() {
        // Clearing the flag first makes later publish calls return at once instead of adding to
        // the queue.
        active = false;
        server.getChannelRegistrar().unregister(identifier);
        handlers.clear();
        pending.clear();
    }

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        if (!event.getIdentifier().equals(identifier)) return;
        // Marked handled even for frames that are then ignored, so the proxy never forwards this
        // channel's traffic.
        event.setResult(PluginMessageEvent.ForwardResult.handled());
        // Only backend servers are accepted; frames sent by player clients are dropped.
        if (!(event.getSource() instanceof ServerConnection)) return;

        // A malformed frame, such as a truncated name, ends in the ignored IOException and is
        // discarded.
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(event.getData()));
            String channel = input.readUTF();
            int length = input.readInt();
            // ByteArrayInputStream reports the exact bytes left, so negative or oversized lengths
            // from a corrupt frame are rejected before allocating.
            if (length < 0 || length > input.available()) {
                return;
            }
            byte[] payload = new byte[length];
            input.readFully(payload);

            Consumer<byte[]> handler = handlers.get(channel);
            if (handler != null) {
                handler.accept(payload);
            }
        } catch (IOException ignored) {
        }
    }
}
