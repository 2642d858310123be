// Stand-in for the Paper API type org.bukkit.event.inventory.InventoryType: kinds of inventory (those the project and triumph-gui name).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27),
    DISPENSER(9),
    WORKBENCH(10),
    HOPPER(5),
    BREWING(5),
    PLAYER(41);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }
}
