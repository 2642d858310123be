package com.renlaza.speawaysdk.menu;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A menu loaded from YAML. {@code content} is the template of paginated entries and
 * {@code contentSlots} (0-based) where they go.
 */
public record MenuDefinition(
        String id,
        String title,
        int rows,
        MenuType type,
        List<MenuItemDefinition> items,
        @Nullable MenuItemDefinition content,
        @Nullable MenuFill fill,
        List<Integer> contentSlots
) {

    public enum MenuType {
        STATIC,
        PAGINATED
    }
}
