// Stand-in for the Paper API type org.bukkit.enchantments.Enchantment: only the enchantments the project (and triumph-gui) name.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {

    public static final Enchantment LURE = new Enchantment("lure", 3);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
