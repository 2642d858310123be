/*
 * Reads one menu YAML file into a MenuDefinition. It parses the title, row count, static or
 * paginated type, the "items" list, an optional "content" template, an optional "fill" section and
 * "content-slots". The parseItem helpers convert loosely typed YAML values with defaults. Any
 * scalar item keys it does not recognise are kept as string extra data.
 */
package com.renlaza.speawaysdk.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Загрузка меню из YAML.
 */
public final class MenuLoader {

    private MenuLoader() {
    }

    @NotNull
    public static MenuDefinition load(@NotNull String id, @NotNull File file) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String title = config.getString("title", "");
        // Missing rows default to 6 and are clamped into 1..6.
        int rows = clampRows(config.getInt("rows", 6));
        String type = config.getString("type", "static");
        // Only "paginated", in any case, selects PAGINATED. Every other value, including a
        // misspelling, gives STATIC.
        MenuDefinition.MenuType menuType = "paginated".equalsIgnoreCase(type)
                ? MenuDefinition.MenuType.PAGINATED
                : MenuDefinition.MenuType.STATIC;

        List<MenuItemDefinition> items = new ArrayList<>();
        for (Map<?, ?> map : config.getMapList("items")) {
            // Every entry in items must have a row or slot, or parseItem throws.
            items.add(parseItem(map, true));
        }

        MenuItemDefinition content = null;
        ConfigurationSection contentSection = config.getConfigurationSection("content");
        if (contentSection != null) {
            // The content template is parsed without requiring a position, since it has no fixed
            // slot.
            content = parseItem(contentSection.getValues(false), false);
        }

        MenuFill fill = null;
        ConfigurationSection fillSection = config.getConfigurationSection("fill");
        if (fillSection != null) {
            // Missing fill keys default to black glass panes with the name " ", no rows, no slots
            // and no attributes.
            fill = new MenuFill(
                    fillSection.getString("material", "BLACK_STAINED_GLASS_PANE"),
                    fillSection.getString("name", " "),
                    fillSection.getIntegerList("rows"),
                    parseSlotSpec(fillSection.get("slots")),
                    parseAttributes(fillSection.getStringList("attributes")
                    )
            );
        }

        List<Integer> contentSlots = parseSlotSpec(config.get("content-slots"));

        return new MenuDefinition(id, title, rows, menuType, List.copyOf(items), content, fill, contentSlots);
    }

    /**
     * Слоты задаются 1-индексированно: число, список строк или entries вроде "11-24, 29".
     */
    @NotNull
    private static List<Integer> parseSlotSpec(@Nullable Object raw) {
        if (raw == null) {
            return List.of();
        }
        List<String> tokens = new ArrayList<>();
        if (raw instanceof List<?> list) {
            for (Object entry : list) {
                if (entry != null) {
                    tokens.add(entry.toString());
                }
            }
        } else {
            tokens.addAll(Arrays.asList(raw.toString().split(",")));
        }

        List<Integer> slots = new ArrayList<>();
        for (String token : tokens) {
            String trimmed = token.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // The search for a dash starts at index 1, so a leading minus such as "-5" is read as
            // a single number (slot -6) rather than a range.
            int dash = trimmed.indexOf('-', 1);
            try {
                if (dash > 0) {
                    int from = Integer.parseInt(trimmed.substring(0, dash).trim());
                    int to = Integer.parseInt(trimmed.substring(dash + 1).trim());
                    for (int slot = Math.min(from, to); slot <= Math.max(from, to); slot++) {
                        slots.add(slot - 1);
                    }
                } else {
                    slots.add(Integer.parseInt(trimmed) - 1);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return slots;
    }

    /**
     * Keys consumed by parseItem, which parseExtraData therefore leaves out of the extra map.
     */
    private static final Set<String> KNOWN_ITEM_KEYS = Set.of(
            "id", "row", "slot", "material", "amount", "name", "lore", "attributes",
            "custom_model_data", "actions", "permission"
    );

    @NotNull
    private static MenuItemDefinition parseItem(@NotNull Map<?, ?> map, boolean requireRowSlot) {
        String id = str(map.get("id"), "");
        MenuItemPosition position = null;
        if (map.get("row") != null || map.get("slot") != null) {
            position = new MenuItemPosition(intVal(map.get("row"), 1), intVal(map.get("slot"), 0));
        } else if (requireRowSlot) {
            throw new IllegalArgumentException("Menu item '" + id + "' is missing row/slot.");
        }
        String material = str(map.get("material"), "STONE");
        int amount = intVal(map.get("amount"), 1);
        String name = str(map.get("name"), "");
        List<String> lore = stringList(map.get("lore"));
        List<MenuAttribute> attributes = parseAttributes(stringList(map.get("attributes")));
        // Only a numeric value is accepted as custom model data. A quoted "5" becomes null.
        Integer customModelData = map.get("custom_model_data") instanceof Number number ? number.intValue() : null;
        String permission = str(map.get("permission"), "");
        List<String> actions = stringList(map.get("actions"));
        Map<String, String> extra = parseExtraData(map);
        return new MenuItemDefinition(id, position, material, amount, name, lore, attributes,
                customModelData, permission, actions, extra);
    }

    /**
     * Прочие скалярные ключи предмета, не входящие в KNOWN_ITEM_KEYS, как строки.
     */
    @NotNull
    private static Map<String, String> parseExtraData(@NotNull Map<?, ?> map) {
        Map<String, String> extra = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (KNOWN_ITEM_KEYS.contains(key) || value == null || value instanceof List || value instanceof Map) {
                continue;
            }
            extra.put(key, value.toString());
        }
        return extra;
    }

    @NotNull
    private static String str(@Nullable Object value, @NotNull String def) {
        // Any non-null value is turned into text with toString, so numbers and booleans are
        // accepted as strings.
        return value != null ? value.toString() : def;
    }

    private static int intVal(@Nullable Object value, int def) {
        // Non-numeric values, including quoted digits, fall back to the default, and decimals are
        // truncated by intValue.
        return value instanceof Number number ? number.intValue() : def;
    }

    @NotNull
    private static List<String> stringList(@Nullable Object value) {
        if (value instanceof List<?> raw) {
            List<String> out = new ArrayList<>(raw.size());
            for (Object entry : raw) {
                if (entry != null) {
                    out.add(entry.toString());
                }
            }
            return out;
        }
        return List.of();
    }

    @NotNull
    private static List<MenuAttribute> parseAttributes(@NotNull List<String> attributes) {
        List<MenuAttribute> result = new ArrayList<>();
        for (String raw : attributes) {
            MenuAttribute attr = MenuAttribute.parse(raw);
            if (attr != null) {
                result.add(attr);
            }
        }
        return result;
    }

    private static int clampRows(int rows) {
        // For example, 0 becomes 1 and 9 becomes 6.
        return Math.max(1, Math.min(6, rows));
    }
}
