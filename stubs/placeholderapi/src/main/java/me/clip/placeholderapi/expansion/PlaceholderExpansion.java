// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.expansion.PlaceholderExpansion: one %identifier_...% provider.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    /** The value for %identifier_params%, or null to leave it unreplaced. */
    public abstract String onPlaceholderRequest(Player player, String params);

    /** Makes the expansion answer; false when the identifier is taken. */
    public boolean register() {
        return me.clip.placeholderapi.PlaceholderAPI.register(this);
    }
}
