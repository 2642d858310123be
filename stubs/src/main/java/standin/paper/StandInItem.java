// Stand-in runtime (Paper server): a dropped item entity.
package standin.paper;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInItem extends StandInEntity implements Item {

    private final ItemStack stack;

    StandInItem(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        // A clone here, so edits never reach this entity; Paper returns a mirror of the entity's
        // item.
        return stack.clone();
    }
}
