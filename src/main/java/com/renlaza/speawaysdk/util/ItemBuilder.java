package com.renlaza.speawaysdk.util;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds an item stack from a copy of a base stack, so the base is never changed. Names and lore
 * are MiniMessage, not italic unless the text says so. Meta changes are skipped for air, which has
 * no meta.
 */
public final class ItemBuilder {

    private final ItemStack stack;
    private final ItemMeta meta;

    private ItemBuilder(ItemStack stack) {
        this.stack = stack;
        this.meta = stack.getItemMeta();
    }

    public static ItemBuilder of(ItemStack base) {
        return new ItemBuilder(base.clone());
    }

    public ItemBuilder amount(int amount) {
        stack.setAmount(amount);
        return this;
    }

    public ItemBuilder name(String miniMessage) {
        if (meta != null) {
            meta.displayName(plain(miniMessage));
        }
        return this;
    }

    public ItemBuilder lore(String... lines) {
        if (meta != null) {
            meta.lore(Arrays.stream(lines).map(ItemBuilder::plain).toList());
        }
        return this;
    }

    public ItemBuilder flag(ItemFlag... flags) {
        if (meta != null) {
            meta.addItemFlags(flags);
        }
        return this;
    }

    public ItemBuilder unbreakable(boolean unbreakable) {
        if (meta != null) {
            meta.setUnbreakable(unbreakable);
        }
        return this;
    }

    public ItemBuilder customModelData(Integer customModelData) {
        if (meta != null) {
            meta.setCustomModelData(customModelData);
        }
        return this;
    }

    /** A new stack each call, with the settings made so far. */
    public ItemStack build() {
        ItemStack built = stack.clone();
        if (meta != null) {
            built.setItemMeta(meta);
        }
        return built;
    }

    private static Component plain(String miniMessage) {
        return TextUtil.parse(miniMessage).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
