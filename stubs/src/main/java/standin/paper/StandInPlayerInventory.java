// Stand-in runtime (Paper server): a player's own inventory, its 36 storage slots (hotbar 0-8 first).
package standin.paper;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    StandInPlayerInventory(HumanEntity owner) {
        super(null, InventoryType.PLAYER, 36, owner.getName());
    }
}
