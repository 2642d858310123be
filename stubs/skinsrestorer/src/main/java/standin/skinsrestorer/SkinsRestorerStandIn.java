// Stand-in for the SkinsRestorer plugin: serves its API while enabled; skins are set per player UUID with setSkin.
package standin.skinsrestorer;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.skinsrestorer.api.SkinsRestorer;
import net.skinsrestorer.api.SkinsRestorerProvider;
import net.skinsrestorer.api.property.SkinProperty;
import net.skinsrestorer.api.storage.PlayerStorage;
import org.bukkit.plugin.java.JavaPlugin;

public final class SkinsRestorerStandIn extends JavaPlugin implements SkinsRestorer, PlayerStorage {

    private final Map<UUID, SkinProperty> skins = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        SkinsRestorerProvider.setApi(this);
    }

    @Override
    public void onDisable() {
        SkinsRestorerProvider.setApi(null);
    }

    /** What "/skin set" does: the skin SkinsRestorer gives this player from now on. */
    public void setSkin(UUID player, SkinProperty skin) {
        skins.put(player, skin);
    }

    @Override
    public PlayerStorage getPlayerStorage() {
        return this;
    }

    @Override
    public Optional<SkinProperty> getSkinForPlayer(UUID uuid, String playerName) {
        return Optional.ofNullable(skins.get(uuid));
    }
}
