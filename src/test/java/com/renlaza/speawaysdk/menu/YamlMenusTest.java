/*
 * Exercises menu loading and item building. MenuRegistry.loadDirectory reads a folder of YAML
 * files and registers each one under its path relative to that folder, without the .yml extension.
 * Each file becomes a MenuDefinition with items, a content template and a fill, and a malformed
 * file stops loading with an error that names it. MenuItemFactory.build then turns a
 * MenuItemDefinition plus placeholder values into an ItemStack. It resolves the material from a
 * vanilla name, a CustomItemRegistry id or the invisible keyword, and maps the attribute list onto
 * enchantments, flags and unbreakability.
 */
package com.renlaza.speawaysdk.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.gui.InvisibleItem;
import com.renlaza.speawaysdk.gui.UiTestPlugin;
import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

/** Menu files loaded from a plugin's folder, and item stacks built from their item definitions. */
class YamlMenusTest {

    @TempDir
    Path root;
    StandInServer server;
    Path menus;

    @BeforeEach
    void start() throws IOException {
        server = StandInServer.start(root);
        // Each test gets a fresh server whose UiTestPlugin data folder holds menus/, with a shop
        // subfolder so nested files register by relative path.
        menus = server.loadPlugin(UiTestPlugin.class).getDataFolder().toPath().resolve("menus");
        Files.createDirectories(menus.resolve("shop"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void loadsAFolderOfMenusByRelativePath() throws IOException {
        Files.writeString(menus.resolve("shop/main.yml"), """
                title: "<gold>Shop"
                rows: 9
                type: PAGINATED
                content-slots: "11-14, 20"
                items:
                  - {id: close, row: 6, slot: 5, material: BARRIER, name: Close, actions: ["[CLOSE]"], sound: click}
                content:
                  material: PAPER
                  lore: ["<price>"]
                fill:
                  material: GRAY_STAINED_GLASS_PANE
                  rows: [1, 6]
                  slots: [1, "3-4"]
                  attributes: [glow, nonsense]
                """);
        Files.writeString(menus.resolve("simple.yml"), "title: Simple\n");
        MenuRegistry registry = new MenuRegistry();
        registry.loadDirectory(menus);

        MenuDefinition shop = registry.require("shop/main");
        // rows: 9 is read as 6, so the row count is capped there.
        assertEquals(6, shop.rows());
        assertEquals(MenuDefinition.MenuType.PAGINATED, shop.type());
        // Content slots are written 1-based with inclusive ranges and stored 0-based: "11-14"
        // becomes 10 to 13 and "20" becomes 19.
        assertEquals(List.of(10, 11, 12, 13, 19), shop.contentSlots());
        MenuItemDefinition close = shop.items().get(0);
        // Item positions keep the 1-based row and slot as written, unlike content and fill slots.
        assertEquals(new MenuItemPosition(6, 5), close.position());
        // Keys the item schema doesn't know, here sound, are kept as raw values in extra.
        assertEquals(Map.of("sound", "click"), close.extra());
        assertEquals(List.of("<price>"), shop.content().lore());
        // Fill rows stay as written while fill slots go 0-based, so "3-4" gives 2 and 3. The name
        // defaults to a single space, and the unknown attribute "nonsense" is dropped.
        assertEquals(new MenuFill("GRAY_STAINED_GLASS_PANE", " ", List.of(1, 6), List.of(0, 2, 3),
                List.of(MenuAttribute.GLOW)), shop.fill());
        // A file holding only a title defaults to a STATIC menu.
        assertEquals(MenuDefinition.MenuType.STATIC, registry.require("simple").type());
        assertNull(registry.get("missing"));
        assertThrows(IllegalStateException.class, () -> registry.require("missing"));
    }

    @Test
    void aBadFileIsRefusedWithItsName() throws IOException {
        // An item with neither row nor slot is rejected.
        Files.writeString(menus.resolve("shop/broken.yml"), "items:\n  - {id: lost, material: STONE}\n");
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new MenuRegistry().loadDirectory(menus));
        // The message carries both the file name and the item id.
        assertTrue(error.getMessage().contains("broken.yml"), error.getMessage());
        assertTrue(error.getMessage().contains("'lost' is missing row/slot"), error.getMessage());
    }

    @Test
    void buildsItemStacksFromDefinitions() {
        ItemStack ruby = new ItemStack(Material.DIAMOND);
        // Only gems:ruby resolves; any other id gives an empty Optional.
        CustomItemRegistry items = id -> id.equals("gems:ruby") ? Optional.of(ruby) : Optional.empty();
        // The material is itself a placeholder and the amount is 0. The lore mixes a literally
        // empty line with one that only becomes empty after substitution.
        MenuItemDefinition sword = new MenuItemDefinition("sword", null, "<kind>", 0, "<green>Price: <price>",
                List.of("", "<discount>", "Kind: <kind>"), List.of(MenuAttribute.GLOW, MenuAttribute.HIDE_ATTRIBUTES,
                MenuAttribute.UNBREAKABLE), 7, "", List.of(), Map.of());

        ItemStack built = MenuItemFactory.build(sword, Map.of("price", "5", "discount", "", "kind", "paper"), items);
        // <kind> resolves to paper, giving Material.PAPER, and an amount of 0 is raised to 1.
        assertEquals(Material.PAPER, built.getType());
        assertEquals(1, built.getAmount());
        ItemMeta meta = built.getItemMeta();
        assertEquals("Price: 5", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        // The line that was empty in the definition stays, while "<discount>", empty only after
        // substitution, is dropped.
        assertEquals(List.of("", "Kind: paper"),
                meta.lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList());
        // GLOW is done with LURE at level 1 hidden by HIDE_ENCHANTS, so the flags hold both that
        // and HIDE_ATTRIBUTES.
        assertEquals(Map.of(Enchantment.LURE, 1), meta.getEnchants());
        assertEquals(Set.of(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS), meta.getItemFlags());
        assertTrue(meta.isUnbreakable());
        assertEquals(7, meta.getCustomModelData());

        MenuItemDefinition hidden = new MenuItemDefinition("x", null, "", 3, "", List.of(),
                List.of(MenuAttribute.HIDE_ALL), null, "", List.of(), Map.of());
        ItemStack custom = MenuItemFactory.build(withMaterial(hidden, "gems:ruby"), Map.of(), items);
        // HIDE_ALL sets every ItemFlag.
        assertEquals(Set.of(ItemFlag.values()), custom.getItemMeta().getItemFlags());
        assertEquals(3, custom.getAmount());
        // The custom item is built from a copy: amount 3 lands on the copy and the registry's
        // stack keeps amount 1.
        assertNotSame(ruby, custom);
        assertEquals(1, ruby.getAmount(), "the registry's stack is not changed");
        // The padded " invisible " still selects the invisible item model.
        assertEquals(InvisibleItem.MODEL_KEY,
                MenuItemFactory.build(withMaterial(hidden, " invisible "), Map.of(), items).getItemMeta().getItemModel());
        // An unknown custom id and an unknown material name both fall back to STONE, while a
        // minecraft: prefixed name is accepted.
        assertEquals(Material.STONE, MenuItemFactory.build(withMaterial(hidden, "gems:opal"), Map.of(), items).getType());
        assertEquals(Material.STONE, MenuItemFactory.build(withMaterial(hidden, "NOT_A_BLOCK"), Map.of(), items).getType());
        assertEquals(Material.DIAMOND, MenuItemFactory.build(withMaterial(hidden, "minecraft:diamond"), Map.of(), items).getType());
    }

    /**
     * Copies every field of d except the material.
     */
    private static MenuItemDefinition withMaterial(MenuItemDefinition d, String material) {
        return new MenuItemDefinition(d.id(), d.position(), material, d.amount(), d.name(), d.lore(), d.attributes(),
                d.customModelData(), d.permission(), d.actions(), d.extra());
    }
}
