// Stand-in runtime (Paper server): the ItemMeta of a stand-in ItemStack (display name, lore, data container).
package standin.paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private StandInDataContainer data = new StandInDataContainer();
    // Flags and enchants are replaced, never changed in place, so clones can share them.
    private Set<ItemFlag> flags = Set.of();
    private Map<Enchantment, Integer> enchants = Map.of();
    private boolean unbreakable;
    private Integer customModelData;
    private NamespacedKey itemModel;

    /** A fresh meta of the kind the material carries. */
    public static ItemMeta forMaterial(Material type) {
        // Only player heads get a special meta here; Paper gives many materials their own meta
        // kind, such as books or leather armour, so those all share this plain class.
        return type == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** Whether {@code meta} can be set on an item of {@code type}. */
    public static boolean applicable(ItemMeta meta, Material type) {
        return !type.isAir() && forMaterial(type).getClass().isInstance(meta);
    }

    /** The meta an item keeps when its material changes: the common part, in the new material's kind. */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        if (applicable(meta, type)) {
            return meta;
        }
        if (type.isAir()) {
            return null;
        }
        StandInItemMeta converted = (StandInItemMeta) forMaterial(type);
        StandInItemMeta from = (StandInItemMeta) meta;
        converted.displayName = from.displayName;
        converted.lore = from.lore;
        converted.data = from.data.copy();
        converted.flags = from.flags;
        converted.enchants = from.enchants;
        converted.unbreakable = from.unbreakable;
        converted.customModelData = from.customModelData;
        converted.itemModel = from.itemModel;
        return converted;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... add) {
        Set<ItemFlag> now = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
        Collections.addAll(now, add);
        flags = Collections.unmodifiableSet(now);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return flags;
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Map<Enchantment, Integer> now = new LinkedHashMap<>(enchants);
        Integer old = now.put(enchantment, level);
        enchants = Collections.unmodifiableMap(now);
        return old == null || old != level;
    }

    @Override
    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return enchants;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey model) {
        this.itemModel = model;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && Objects.equals(displayName, ((StandInItemMeta) obj).displayName)
                && Objects.equals(lore, ((StandInItemMeta) obj).lore)
                && data.equals(((StandInItemMeta) obj).data)
                && flags.equals(((StandInItemMeta) obj).flags)
                && enchants.equals(((StandInItemMeta) obj).enchants)
                && unbreakable == ((StandInItemMeta) obj).unbreakable
                && Objects.equals(customModelData, ((StandInItemMeta) obj).customModelData)
                && Objects.equals(itemModel, ((StandInItemMeta) obj).itemModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data, flags, enchants, unbreakable, customModelData, itemModel);
    }
}
