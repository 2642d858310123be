/*
 * Turns a menu item definition into an ItemStack. The base is taken from a material string
 * (vanilla, registry item or an invisible paper model) or supplied by the caller. Both build paths
 * run applyTemplate for name, lore, flags, unbreakability and custom model data, then finish to
 * add glow. Text goes through "<key>" substitution from a map and then PlaceholderApiBridge for
 * the viewer.
 */
package com.renlaza.speawaysdk.menu;

import com.renlaza.speawaysdk.gui.InvisibleItem;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderApiBridge;
import com.renlaza.speawaysdk.item.CustomItemRegistry;
import com.renlaza.speawaysdk.util.ItemBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only, holding no state.
 */
public final class MenuItemFactory {

    private MenuItemFactory() {
    }

    @NotNull
    public static ItemStack build(
            @NotNull MenuItemDefinition definition,
            @NotNull Map<String, String> placeholders,
            @NotNull CustomItemRegistry itemRegistry
    ) {
        // Passes a null viewer to the placeholder bridge.
        return build(definition, placeholders, itemRegistry, null);
    }

    @NotNull
    public static ItemStack build(
            @NotNull MenuItemDefinition definition,
            @NotNull Map<String, String> placeholders,
            @NotNull CustomItemRegistry itemRegistry,
            @Nullable Player viewer
    ) {
        // The material string gets only map placeholders and is not passed through the viewer
        // bridge.
        String material = applyPlaceholders(definition.material(), placeholders);
        ItemStack base = resolveMaterial(material, itemRegistry);
        // Amounts of zero or below become 1.
        int amount = Math.max(1, definition.amount());
        ItemBuilder builder = ItemBuilder.of(base).amount(amount);
        applyTemplate(builder, definition, placeholders, viewer);
        // Glow is applied after build because applyGlow edits the built stack's meta directly.
        return finish(builder.build(), definition);
    }

    @NotNull
    public static ItemStack buildOnBase(
            @NotNull MenuItemDefinition definition,
            @NotNull ItemStack base,
            @NotNull Map<String, String> placeholders
    ) {
        return buildOnBase(definition, base, placeholders, null);
    }

    @NotNull
    public static ItemStack buildOnBase(
            @NotNull MenuItemDefinition definition,
            @NotNull ItemStack base,
            @NotNull Map<String, String> placeholders,
            @Nullable Player viewer
    ) {
        // Keeps the caller's material and amount and only layers the template on top.
        ItemBuilder builder = ItemBuilder.of(base);
        applyTemplate(builder, definition, placeholders, viewer);
        return finish(builder.build(), definition);
    }

    @NotNull
    private static ItemStack finish(@NotNull ItemStack stack, @NotNull MenuItemDefinition definition) {
        // Glow runs only for the GLOW attribute, and HIDE_ALL counts the same as HIDE_ENCHANTS.
        if (definition.attributes().contains(MenuAttribute.GLOW)) {
            boolean hideEnchants = definition.attributes().contains(MenuAttribute.HIDE_ALL)
                    || definition.attributes().contains(MenuAttribute.HIDE_ENCHANTS);
            applyGlow(stack, hideEnchants);
        }
        return stack;
    }

    /**
     * Строка лора, ставшая пустой после подстановки плейсхолдеров, скрывается;
     * изначально пустые строки сохраняются.
     */
    public static boolean keepLoreLine(@NotNull String original, @NotNull String rendered) {
        // For example, an original "" is kept, an original "<rank>" rendered to "" is dropped, and
        // "Rank: <rank>" rendered to "Rank: " is kept because it is not blank.
        return original.isBlank() || !rendered.isBlank();
    }

    @NotNull
    private static ItemBuilder applyTemplate(
            @NotNull ItemBuilder builder,
            @NotNull MenuItemDefinition definition,
            @NotNull Map<String, String> placeholders,
            @Nullable Player viewer
    ) {
        String name = applyPlaceholders(definition.name(), placeholders, viewer);
        // A name that is blank after substitution leaves the base item's name unchanged.
        if (!name.isBlank()) {
            builder.name(name);
        }
        if (!definition.lore().isEmpty()) {
            // Each line is paired with its rendered form, so keepLoreLine can compare the two
            // before only the rendered text is kept.
            builder.lore(definition.lore().stream()
                    .map(line -> new String[]{line, applyPlaceholders(line, placeholders, viewer)})
                    .filter(pair -> keepLoreLine(pair[0], pair[1]))
                    .map(pair -> pair[1])
                    .toArray(String[]::new));
        }
        List<MenuAttribute> attributes = definition.attributes();
        // HIDE_ALL sets every flag in ALL_HIDE_FLAGS, and the per-attribute flags are then
        // skipped.
        if (attributes.contains(MenuAttribute.HIDE_ALL)) {
            builder.flag(MenuAttribute.ALL_HIDE_FLAGS);
        } else {
            for (MenuAttribute attribute : attributes) {
                ItemFlag flag = attribute.flag();
                if (flag != null) {
                    builder.flag(flag);
                }
            }
        }
        if (attributes.contains(MenuAttribute.UNBREAKABLE)) {
            builder.unbreakable(true);
        }
        if (definition.customModelData() != null) {
            builder.customModelData(definition.customModelData());
        }
        return builder;
    }

    private static void applyGlow(@NotNull ItemStack item, boolean hideEnchants) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        // Adds Lure at level 1 with the level restriction ignored, so the item shows the
        // enchantment glint.
        meta.addEnchant(Enchantment.LURE, 1, true);
        if (!hideEnchants) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
    }

    @NotNull
    private static ItemStack resolveMaterial(@NotNull String material, @NotNull CustomItemRegistry itemRegistry) {
        // Trimmed and case-insensitive, so " invisible " also selects the invisible base.
        if ("INVISIBLE".equalsIgnoreCase(material.trim())) {
            return invisibleBase();
        }
        // Namespaced ids other than "minecraft:" go to the custom registry. The result is cloned
        // so later edits do not change the registry's stack, and an unknown id falls back to
        // STONE.
        if (material.contains(":") && !material.toUpperCase(Locale.ROOT).startsWith("MINECRAFT:")) {
            return itemRegistry.resolve(material)
                    .map(ItemStack::clone)
                    .orElseGet(() -> new ItemStack(Material.STONE));
        }
        // Vanilla names, with or without the "minecraft:" prefix, are matched here, and an
        // unrecognised name becomes STONE.
        Material bukkit = Material.matchMaterial(material);
        return new ItemStack(bukkit != null ? bukkit : Material.STONE);
    }

    @NotNull
    private static ItemStack invisibleBase() {
        ItemStack stack = new ItemStack(Material.PAPER);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            // Paper is given the item model from InvisibleItem.MODEL_KEY.
            meta.setItemModel(InvisibleItem.MODEL_KEY);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    @NotNull
    public static String applyPlaceholders(@NotNull String text, @NotNull Map<String, String> placeholders) {
        String result = text;
        // Replacement runs once per entry in map order, so a substituted value can contain a later
        // key. For example, with a map {a="<b>", b="x"} in that order, "<a>" becomes "<b>" and
        // then "x".
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("<" + entry.getKey() + ">", entry.getValue());
        }
        return result;
    }

    @NotNull
    public static String applyPlaceholders(
            @NotNull String text,
            @NotNull Map<String, String> placeholders,
            @Nullable Player viewer
    ) {
        // Map placeholders are replaced first, and only then is the text handed to
        // PlaceholderApiBridge with the viewer.
        return PlaceholderApiBridge.apply(viewer, applyPlaceholders(text, placeholders));
    }
}
