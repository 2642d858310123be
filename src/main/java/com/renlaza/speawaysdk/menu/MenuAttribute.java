package com.renlaza.speawaysdk.menu;

import java.util.Locale;

import org.bukkit.inventory.ItemFlag;
import org.jetbrains.annotations.Nullable;

/** Item attributes of menu files: glow, unbreakable, and hiding tooltip parts. */
public enum MenuAttribute {
    GLOW(null),
    UNBREAKABLE(null),
    /** Every hide flag at once. */
    HIDE_ALL(null),
    HIDE_ENCHANTS(ItemFlag.HIDE_ENCHANTS),
    HIDE_ATTRIBUTES(ItemFlag.HIDE_ATTRIBUTES),
    HIDE_UNBREAKABLE(ItemFlag.HIDE_UNBREAKABLE),
    HIDE_DESTROYS(ItemFlag.HIDE_DESTROYS),
    HIDE_PLACED_ON(ItemFlag.HIDE_PLACED_ON),
    HIDE_ADDITIONAL_TOOLTIP(ItemFlag.HIDE_ADDITIONAL_TOOLTIP),
    HIDE_DYE(ItemFlag.HIDE_DYE),
    HIDE_ARMOR_TRIM(ItemFlag.HIDE_ARMOR_TRIM),
    HIDE_STORED_ENCHANTS(ItemFlag.HIDE_STORED_ENCHANTS);

    public static final ItemFlag[] ALL_HIDE_FLAGS = ItemFlag.values();

    private final ItemFlag flag;

    MenuAttribute(@Nullable ItemFlag flag) {
        this.flag = flag;
    }

    /** The item flag this attribute sets, or null for GLOW, UNBREAKABLE and HIDE_ALL. */
    @Nullable
    public ItemFlag flag() {
        return flag;
    }

    /** By name, ignoring case, spaces and dashes as underscores; null when unknown. */
    @Nullable
    public static MenuAttribute parse(@Nullable String raw) {
        if (raw == null) {
            return null;
        }
        String name = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        for (MenuAttribute attribute : values()) {
            if (attribute.name().equals(name)) {
                return attribute;
            }
        }
        return null;
    }
}
