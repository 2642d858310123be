// Stand-in runtime (Velocity proxy): a player on the proxy, keeps what its client was sent.
package standin.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;

public final class StandInProxyPlayer implements Player {

    private final String name;
    private final UUID uuid;
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private final List<String> clientPluginMessages = new CopyOnWriteArrayList<>();
    private volatile StandInBackend.Connection connection;

    StandInProxyPlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getUsername() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(connection);
    }

    void connection(StandInBackend.Connection connection) {
        this.connection = connection;
    }

    StandInBackend.Connection connection() {
        return connection;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /** Every chat message the client got, in order. */
    public List<Component> messages() {
        return List.copyOf(messages);
    }

    /** Plugin messages the proxy forwarded to the client, as "channel (n bytes)". */
    public List<String> clientPluginMessages() {
        return List.copyOf(clientPluginMessages);
    }

    void receivePluginMessage(String channel, byte[] data) {
        clientPluginMessages.add(channel + " (" + data.length + " bytes)");
    }

    @Override
    public String toString() {
        return "[connected player] " + name;
    }
}
