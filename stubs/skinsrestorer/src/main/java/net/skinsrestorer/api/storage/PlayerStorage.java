// Stand-in for the SkinsRestorer API type net.skinsrestorer.api.storage.PlayerStorage: the skin a player has set.
package net.skinsrestorer.api.storage;

import java.util.Optional;
import java.util.UUID;
import net.skinsrestorer.api.exception.DataRequestException;
import net.skinsrestorer.api.property.SkinProperty;

public interface PlayerStorage {

    Optional<SkinProperty> getSkinForPlayer(UUID uuid, String playerName) throws DataRequestException;
}
