// Stand-in for the SkinsRestorer API type net.skinsrestorer.api.SkinsRestorer: only the member the project calls (by reflection).
package net.skinsrestorer.api;

import net.skinsrestorer.api.storage.PlayerStorage;

public interface SkinsRestorer {

    PlayerStorage getPlayerStorage();
}
