/*
 * Exercises the publishers directly, without AssetBootstrap. NexoGlyphPublisher copies a glyph
 * design from the plugin jar and writes Nexo glyph entries, and NexoConventionPublisher turns jar
 * folders into Nexo glyph and item files according to folder rules. The pack hooks copy a zip into
 * the Nexo and ItemsAdder folders and reload both. Each test starts a server on the temp root and
 * @AfterEach stops it.
 */
package com.renlaza.speawaysdk.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.api.NexoItems;
import com.renlaza.speawaysdk.nexo.FontBaseConfig;
import com.renlaza.speawaysdk.nexo.GlyphFolderRule;
import com.renlaza.speawaysdk.nexo.ItemFolderRule;
import com.renlaza.speawaysdk.nexo.NexoConventionPublisher;
import com.renlaza.speawaysdk.nexo.NexoConventionPublisher.PublishOptions;
import com.renlaza.speawaysdk.resourcepack.impl.ItemsAdderPackHook;
import com.renlaza.speawaysdk.resourcepack.impl.NexoPackHook;
import dev.lone.itemsadder.api.CustomStack;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

@SuppressWarnings("deprecation")
class AssetPublishersTest {

    @TempDir
    Path root;
    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Creates parent folders and returns the written path, so it can stand inline where a file is
     * needed, as for Pack.zip.
     */
    private static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void glyphDesignAndJarFoldersArePublishedToNexo() throws Exception {
        server = StandInServer.start(root);
        server.loadPlugin(NexoPlugin.class);
        DemoPlugin demo = server.loadPlugin(DemoPlugin.class);
        Path nexo = root.resolve("plugins/Nexo/glyphs/renlaza");

        // The jar resource glyphs/demo-design.yml is copied to plugins/Demo/glyph-design.yml, and
        // Nexo's glyphs/renlaza/demo.yml is written from it.
        NexoGlyphPublisher.publish(demo, "glyphs/demo-design.yml", "glyph-design.yml");
        assertTrue(Files.isRegularFile(root.resolve("plugins/Demo/glyph-design.yml")));
        char heart = AssetManifest.allocateGlyphCodepoint(demo, "heart");
        String glyphs = Files.readString(nexo.resolve("demo.yml"));
        // The heart entry's char is the codepoint the shared registry holds for "heart", so
        // allocating that name again returns the same value, while "star" gets a different one.
        assertTrue(glyphs.contains("heart:\n  texture: demo/heart\n  ascent: 8\n  height: 9\n  char: " + heart + "\n"), glyphs);
        assertNotEquals(heart, AssetManifest.allocateGlyphCodepoint(demo, "star"));

        // The base glyph at F800 and a space advance of -1 at F801 are added to the conventional
        // glyph output.
        FontBaseConfig base = new FontBaseConfig(true, "renlaza:demo/bg", 10, 256, 0xF800, Map.of(0xF801, -1));
        var glyphResult = NexoConventionPublisher.publishGlyphs(demo,
                new GlyphFolderRule("demo_glyphs.yml", "conv/glyphs/", "renlaza:demo/", 8, 10, base),
                PublishOptions.withReload());
        // Two entries, which the next check shows include the base F800 glyph and an arrow glyph
        // whose texture keeps the rule's renlaza:demo/ prefix.
        assertEquals(2, glyphResult.entryCount());
        String conv = Files.readString(glyphResult.outputFile());
        assertTrue(conv.contains("  char: \"\uF800\"\n") && conv.contains("arrow:\n  texture: renlaza:demo/arrow\n"), conv);
        // The space advances go to their own JSON file in the Nexo glyph folder, compared
        // character for character including the two-space indent.
        assertEquals("{\n  \"type\": \"space\",\n  \"advances\": {\n    \"\uF801\": -1\n  }\n}",
                Files.readString(nexo.resolve("welcomepro_space_advances.json")));
        var itemResult = NexoConventionPublisher.publishItems(demo,
                new ItemFolderRule("demo_items.yml", "conv/items/", "renlaza:demo/items/", "PAPER", "item/generated"),
                PublishOptions.defaults());
        assertTrue(itemResult.writeOk() && itemResult.nexoPluginPresent());
        // The items were published with defaults and the reload requested by the glyph publish has
        // not run yet, so gem is still unknown.
        assertNull(NexoItems.itemFromId("gem"));
        // Two ticks let the scheduled reload run, and it also picks up the item file written after
        // the request.
        server.tick(2);
        assertNotNull(NexoItems.itemFromId("gem"), "the glyph publish asked for a Nexo reload");
    }

    @Test
    void packHooksCopyThePackAndReloadNexoAndItemsAdder() throws Exception {
        server = StandInServer.start(root);
        server.loadPlugin(NexoPlugin.class);
        Path plugins = root.resolve("plugins");
        // The hooks only copy the pack, so plain text serves as its contents.
        Path pack = write(root.resolve("Pack.zip"), "zip bytes");
        write(plugins.resolve("Nexo/items/gems/topaz.yml"), "topaz:\n  material: PAPER\n");
        // opal must be unknown before its ItemsAdder file exists, so finding it later shows the
        // hook's reload read the new contents.
        assertNull(CustomStack.getInstance("gems:opal"));
        write(plugins.resolve("ItemsAdder/contents/gems/items.yml"),
                "info:\n  namespace: gems\nitems:\n  opal:\n    resource:\n      material: PAPER\n");
        assertTrue(NexoPackHook.isAvailable() && ItemsAdderPackHook.isAvailable());

        NexoPackHook.deployAndReload(pack, plugins.resolve("Nexo/pack/external_packs"));
        ItemsAdderPackHook.deployAndReload(pack, plugins.resolve("ItemsAdder/contents/renlaza/resourcepack"));
        assertEquals("zip bytes", Files.readString(plugins.resolve("Nexo/pack/external_packs/Pack.zip")));
        assertTrue(Files.isRegularFile(plugins.resolve("ItemsAdder/contents/renlaza/resourcepack/Pack.zip")));
        // Both items were written before deployment and are found only after each hook's reload.
        assertNotNull(NexoItems.itemFromId("topaz"));
        assertNotNull(CustomStack.getInstance("gems:opal"));
    }
}
