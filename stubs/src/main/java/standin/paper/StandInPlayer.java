// Stand-in runtime (Paper server): an online player; keeps what it is sent and the command list it received.
package standin.paper;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private PlayerProfile profile;
    private volatile boolean online;
    private boolean op;
    private List<String> sentCommands = List.of();

    public StandInPlayer(StandInServer server, PlayerProfile profile, Location location) {
        super(profile.getId(), location);
        this.server = server;
        this.profile = profile.clone();
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return profile.clone();
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile.clone();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Plain text of every chat message this player was sent, oldest first. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    public void addPermission(String name) {
        permissions.add(name);
    }

    /** The command labels the player was sent when joining, after PlayerCommandSendEvent handlers ran. */
    public List<String> sentCommands() {
        return sentCommands;
    }

    void setSentCommands(List<String> commands) {
        this.sentCommands = List.copyOf(commands);
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + getName() + "}";
    }
}
