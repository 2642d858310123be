// Stand-in for the Paper API type org.bukkit.inventory.meta.ItemMeta: only the members the project (and triumph-gui) call (standin.paper.StandInItemMeta implements them).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

    boolean hasDisplayName();

    /** Legacy form of displayName(), with section-sign colour codes. */
    default String getDisplayName() {
        return hasDisplayName() ? net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(displayName()) : "";
    }

    /** Legacy form of displayName(Component); section-sign colour codes are read, null removes the name. */
    default void setDisplayName(String name) {
        displayName(name == null ? null : net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().deserialize(name));
    }

    Component displayName();

    void displayName(Component displayName);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasCustomModelData();

    int getCustomModelData();

    /** Null removes it. */
    void setCustomModelData(Integer data);

    /** True when added; {@code ignoreLevelRestriction} allows levels above the maximum. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean hasEnchant(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    NamespacedKey getItemModel();

    /** Null removes it. */
    void setItemModel(NamespacedKey model);

    ItemMeta clone();
}
