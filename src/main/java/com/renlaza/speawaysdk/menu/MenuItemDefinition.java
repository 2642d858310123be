package com.renlaza.speawaysdk.menu;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** An item of a menu file; {@code extra} holds the other scalar keys as strings. */
public record MenuItemDefinition(
        String id,
        @Nullable MenuItemPosition position,
        String material,
        int amount,
        String name,
        List<String> lore,
        List<MenuAttribute> attributes,
        @Nullable Integer customModelData,
        String permission,
        List<String> actions,
        Map<String, String> extra
) {
}
