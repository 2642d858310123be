// Stand-in runtime (Paper server): an interaction entity (an invisible clickable box standing on its location).
package standin.paper;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Interaction;

public class StandInInteraction extends StandInEntity implements Interaction {

    private float width = 1f;
    private float height = 1f;
    private boolean responsive;

    public StandInInteraction(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public float getInteractionWidth() {
        return width;
    }

    @Override
    public void setInteractionWidth(float width) {
        this.width = width;
    }

    @Override
    public float getInteractionHeight() {
        return height;
    }

    @Override
    public void setInteractionHeight(float height) {
        this.height = height;
    }

    @Override
    public boolean isResponsive() {
        return responsive;
    }

    @Override
    public void setResponsive(boolean responsive) {
        this.responsive = responsive;
    }
}
