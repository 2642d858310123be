// Stand-in for the Paper API type org.bukkit.inventory.meta.ItemMeta: only the members the project (and triumph-gui) call (standin.paper.StandInItemMeta implements them).
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    ItemMeta clone();
}
