package com.renlaza.speawaysdk.action;

import com.renlaza.speawaysdk.item.CustomItemRegistry;
import com.renlaza.speawaysdk.menu.MenuItemFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** What config actions run with: placeholders, the custom item registry and a logger for warnings. */
public final class ActionExecutionContext {

    private final Logger logger;
    private final CustomItemRegistry customItems;
    private final Map<String, String> placeholders;

    /** {@code placeholders} replace {@code <key>} in payloads before PlaceholderAPI runs. */
    public ActionExecutionContext(@NotNull Logger logger, @NotNull CustomItemRegistry customItems,
                                  @NotNull Map<String, String> placeholders) {
        this.logger = logger;
        this.customItems = customItems;
        // Kept in the caller's order, which is the order replacements run in.
        this.placeholders = Collections.unmodifiableMap(new LinkedHashMap<>(placeholders));
    }

    /** The payload with its {@code <key>} placeholders and then the player's PlaceholderAPI ones. */
    @NotNull
    public String render(@NotNull Player player, @NotNull String payload) {
        return MenuItemFactory.applyPlaceholders(payload, placeholders, player);
    }

    public void warn(@NotNull String message) {
        logger.warning(message);
    }

    @NotNull
    public CustomItemRegistry customItems() {
        return customItems;
    }
}
