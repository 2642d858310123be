// Stand-in runtime (Velocity proxy): a backend server behind the proxy; it sends and receives plugin messages over its players' connections.
package standin.velocity;

import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInBackend {

    /** A plugin message that reached this server: over which player's connection, on which channel. */
    public record Received(String player, String channel, byte[] data) {
    }

    private final StandInProxy proxy;
    private final String name;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    StandInBackend(StandInProxy proxy, String name) {
        this.proxy = proxy;
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** Every plugin message the proxy sent to this server, in order. */
    public List<Received> received() {
        return List.copyOf(received);
    }

    /**
     * This server sends a plugin message through {@code player}'s connection, as a Paper plugin does with
     * {@code player.sendPluginMessage}. On a registered channel it fires PluginMessageEvent with the connection as
     * source; unless a handler marks it handled (and on other channels) the proxy forwards it to the player's client.
     */
    public void sendPluginMessage(StandInProxyPlayer player, String channel, byte[] data) {
        Connection connection = player.connection();
        if (connection == null || connection.server() != this) {
            throw new IllegalStateException(player.getUsername() + " is not connected to " + name);
        }
        ChannelIdentifier identifier = MinecraftChannelIdentifier.from(channel);
        if (proxy.isRegistered(identifier)) {
            PluginMessageEvent event = proxy.getEventManager().fire(new PluginMessageEvent(connection, identifier, data)).join();
            if (!event.getResult().isAllowed()) {
                return;
            }
        }
        player.receivePluginMessage(channel, data);
    }

    /** A player's connection to this server. */
    final class Connection implements ServerConnection {

        private final StandInProxyPlayer player;
        private volatile boolean open = true;

        Connection(StandInProxyPlayer player) {
            this.player = player;
        }

        StandInBackend server() {
            return StandInBackend.this;
        }

        void close() {
            open = false;
        }

        @Override
        public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
            if (!open) {
                return false;
            }
            received.add(new Received(player.getUsername(), identifier.getId(), data.clone()));
            return true;
        }

        @Override
        public String toString() {
            return "[server connection] " + player.getUsername() + " -> " + name;
        }
    }
}
