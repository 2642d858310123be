// Stand-in runtime (Paper server): the SkullMeta of a stand-in player head.
package standin.paper;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Objects;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private PlayerProfile profile;

    @Override
    public PlayerProfile getPlayerProfile() {
        return profile == null ? null : profile.clone();
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : profile.clone();
    }

    @Override
    public StandInSkullMeta clone() {
        StandInSkullMeta copy = (StandInSkullMeta) super.clone();
        copy.profile = profile == null ? null : profile.clone();
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(profile, ((StandInSkullMeta) obj).profile);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(profile);
    }
}
