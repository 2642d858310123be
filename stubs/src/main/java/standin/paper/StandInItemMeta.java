// Stand-in runtime (Paper server): the ItemMeta of a stand-in ItemStack (display name, lore, data container).
package standin.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private StandInDataContainer data = new StandInDataContainer();

    /** A fresh meta of the kind the material carries. */
    public static ItemMeta forMaterial(Material type) {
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
                && data.equals(((StandInItemMeta) obj).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data);
    }
}
