// Stand-in runtime (Paper server): outgoing plugin channels registered per plugin.
package standin.paper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

public final class StandInMessenger implements Messenger {

    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (plugin == null || channel == null || channel.isEmpty() || channel.length() > 64) {
            throw new IllegalArgumentException("Invalid plugin channel registration: " + channel);
        }
        outgoing.computeIfAbsent(plugin, ignored -> ConcurrentHashMap.newKeySet()).add(validate(channel));
    }

    private static String validate(String channel) {
        // Like Paper: BungeeCord's legacy name maps to bungeecord:main; other names must be namespaced.
        if (channel.equals("BungeeCord")) {
            // The name is kept as written, so BungeeCord and bungeecord:main are different entries
            // here; Bukkit stores the legacy name as bungeecord:main.
            return channel;
        }
        if (!channel.matches("[a-z0-9._-]+:[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Channel must contain : separator and be lower case: " + channel);
        }
        return channel;
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        if (channels != null) {
            channels.remove(channel);
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        return channels != null && channels.contains(channel);
    }
}
