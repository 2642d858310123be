// Stand-in runtime (Paper server): the view a player has open (a top inventory over their own), and the clicks, drags and closing a client would send.
package standin.paper;

import java.util.Set;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInInventoryView extends InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    StandInInventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return top instanceof StandInInventory inventory ? inventory.getTitle() : "";
    }

    /**
     * A left click on a raw slot (-999: outside the window), delivered to the listeners; the event
     * tells whether they cancelled it. Items are not moved.
     */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        boolean hasItem = rawSlot >= 0 && getInventory(rawSlot).getItem(convertSlot(rawSlot)) != null;
        InventoryAction action = hasItem ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
        InventoryClickEvent event = new InventoryClickEvent(this, rawSlot, click, action);
        event.callEvent();
        return event;
    }

    /** A drag of the cursor stack over raw slots, delivered to the listeners. */
    public InventoryDragEvent drag(Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(this, rawSlots);
        event.callEvent();
        return event;
    }
}
