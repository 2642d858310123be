/*
 * Runs the asset pipeline end to end on a StandInServer rooted at a JUnit temp folder. PNGs and a
 * config.yml are written under plugins/Demo, and a plugin whose enable calls AssetBootstrap.run is
 * loaded. The tests then inspect the generated assets.yml, the pack zip, the glyph registry and
 * the files written into the Nexo and ItemsAdder folders. Each test starts its own server and the
 * shared @AfterEach stops it, so every test assigns server before anything that can fail. EDITED
 * is a hand-written manifest that tests write over the generated one, either as is to check that
 * edits are honoured or with one fragment replaced to check refusal.
 */
package com.renlaza.speawaysdk.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.api.NexoItems;
import com.renlaza.speawaysdk.RenlazaSDK;
import com.renlaza.speawaysdk.assets.bundle.BundlePlugin;
import dev.lone.itemsadder.api.CustomStack;
import dev.lone.itemsadder.api.ItemsAdder;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

class AssetPipelineTest {

    /**
     * One background glyph at F800 (height 200, vertical 20), one space advance of -1 at F801, a
     * menu screen of height 180 and one ruby item. Tests replace the literal fragments "material:
     * PAPER", "    material: PAPER\n" and "height: 180", so those must stay exactly as written,
     * indent included.
     */
    private static final String EDITED = """
            font:
              background: {codepoint: F800, height: 200, vertical: 20}
              spaces: {F801: -1}
            screens:
              menu: {height: 180, vertical: 13}
            items:
              ruby:
                material: PAPER
                display-name: <red>Ruby
                lore: ['A "red" gem']
                attributes: {attack-damage: 5.0}
            """;

    /**
     * Each test gets a fresh directory, so packs and glyph registries from one test never reach
     * another; tests that restart the server reuse the same root to check what persists.
     */
    @TempDir
    Path root;
    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Writes a fully transparent square ARGB PNG and creates missing parent folders first; only
     * the side length matters here, e.g. 176 for the menu screen and 16 for the item.
     */
    static void png(Path file, int size) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
    }

    /**
     * Lower-case hex SHA-1 of the file's bytes, used to compare a pack across restarts and against
     * getPackHash.
     */
    static String sha1(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
    }

    /**
     * Lays out plugins/Demo with one PNG in each of the font, screens and items folders plus the
     * given config.yml, and returns the assets folder where assets.yml lives; it must run before
     * DemoPlugin is loaded, because the pipeline runs on enable.
     */
    private Path demoAssets(String config) throws IOException {
        Path data = root.resolve("plugins/Demo");
        png(data.resolve("assets/font/background.png"), 1);
        png(data.resolve("assets/screens/menu.png"), 176);
        png(data.resolve("assets/items/ruby.png"), 16);
        Files.writeString(data.resolve("config.yml"), config);
        return data.resolve("assets");
    }

    /**
     * Disabling and enabling reruns DemoPlugin.onEnable, so AssetBootstrap.run reads the current
     * assets.yml again and replaces demo.manifest.
     */
    private void reenable(DemoPlugin demo) {
        server.getPluginManager().disablePlugin(demo);
        server.getPluginManager().enablePlugin(demo);
    }

    @Test
    void renlazaStartBuildsItsPackAndASecondStartKeepsTheHash() throws Exception {
        Path data = root.resolve("plugins/RenlazaSDK");
        server = StandInServer.start(root);
        server.loadPlugin(RenlazaSDK.class);
        assertTrue(Files.isDirectory(data.resolve("assets/screens")));
        assertTrue(Files.readString(data.resolve("assets/assets.yml")).contains("codepoint: F800"));
        Path pack = data.resolve("packs/RenlazaSDK.zip");
        // The bundled placeholder background is copied, so the pack carries it and its glyph.
        assertFalse(server.log().stream().anyMatch(line -> line.contains("Missing PNG")));
        try (ZipFile zip = new ZipFile(pack.toFile())) {
            assertNotNull(zip.getEntry("pack.mcmeta"));
            assertNotNull(zip.getEntry("assets/minecraft/textures/renlazasdk/background.png"));
            assertNotNull(zip.getEntry("assets/minecraft/font/default.json"));
        }
        String hash = sha1(pack);
        server.stop();
        // Waiting past one step means that, had entry times come from the clock, the two builds
        // would differ, so an equal hash shows the build does not stamp the current time.
        Thread.sleep(2100); // zip entry times have a 2 s step
        server = StandInServer.start(root);
        // On the second start Nexo is loaded first, so the identical hash and the absence of the
        // "missing assets/ entries" warning are checked with Nexo present.
        server.loadPlugin(NexoPlugin.class);
        server.loadPlugin(RenlazaSDK.class);
        assertEquals(hash, sha1(pack));
        assertFalse(server.log().stream().anyMatch(line -> line.contains("missing assets/ entries")));
    }

    @Test
    void pluginAssetsBecomePackEntriesScreenGlyphsAndItems() throws Exception {
        Path assets = demoAssets("");
        server = StandInServer.start(root);
        DemoPlugin demo = server.loadPlugin(DemoPlugin.class);
        // First start: assets.yml is generated from the PNGs and passes its own validation.
        assertTrue(Files.readString(assets.resolve("assets.yml")).contains("codepoint: F800"));
        // With an empty config the generated manifest names the ruby item after its PNG, in white.
        assertEquals("<white>Ruby", demo.manifest.getItems().get(0).displayName());

        // Writing EDITED and re-enabling proves an existing assets.yml is read back rather than
        // regenerated.
        Files.writeString(assets.resolve("assets.yml"), EDITED);
        reenable(demo);
        AssetManifest manifest = demo.manifest;
        // EDITED gives the menu screen no codepoint, so one is allocated; the test only requires
        // it to fall in F900..F9FF, apart from the explicit F800 background.
        char menu = manifest.getScreenCodepoint("menu");
        assertTrue(menu >= 0xF900 && menu <= 0xF9FF);
        AssetManifest.ItemAsset ruby = manifest.getItems().get(0);
        assertEquals("<red>Ruby", ruby.displayName());
        assertEquals(5.0, ruby.attackDamage());
        assertEquals(sha1(manifest.getPackFile()), manifest.getPackHash());
        try (ZipFile zip = new ZipFile(manifest.getPackFile().toFile())) {
            // Font and screen textures go under the minecraft namespace in a folder named after
            // the plugin in lower case; item textures go under the renlaza namespace with an items
            // subfolder.
            assertNotNull(zip.getEntry("assets/minecraft/textures/demo/background.png"));
            assertNotNull(zip.getEntry("assets/minecraft/textures/demo/menu.png"));
            assertNotNull(zip.getEntry("assets/renlaza/textures/demo/items/ruby.png"));
            String json = new String(zip.getInputStream(zip.getEntry("assets/minecraft/font/default.json"))
                    .readAllBytes(), StandardCharsets.UTF_8);
            JsonArray providers = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("providers");
            // Height 200 and vertical 20 become the bitmap's height and ascent, and codepoint F800
            // its only char; the whole provider is compared as JSON text, so field order matters.
            assertEquals("{\"type\":\"bitmap\",\"file\":\"minecraft:demo/background.png\",\"height\":200,"
                    + "\"ascent\":20,\"chars\":[\"\uF800\"]}", providers.get(0).toString());
            // Providers come in a fixed order: background first, then the space advances from the
            // spaces map, then the screen bitmaps.
            assertEquals(-1, providers.get(1).getAsJsonObject().getAsJsonObject("advances").get("\uF801").getAsInt());
            assertEquals(String.valueOf(menu), providers.get(2).getAsJsonObject().getAsJsonArray("chars").get(0).getAsString());
        }
    }

    @Test
    void badManifestIsRefusedWithAClearMessage() throws Exception {
        Path assets = demoAssets("");
        Files.writeString(assets.resolve("assets.yml"), EDITED.replace("material: PAPER", "material: ''"));
        server = StandInServer.start(root);
        DemoPlugin demo = server.loadPlugin(DemoPlugin.class);
        // A validation failure leaves the plugin disabled instead of enabling it with a partial
        // manifest.
        assertFalse(demo.isEnabled());
        assertTrue(server.log().stream().anyMatch(line -> line.contains("assets.yml: items.ruby.material is required")));
        // A deleted material line is refused too, not read as PAPER.
        int logged = server.log().size();
        Files.writeString(assets.resolve("assets.yml"), EDITED.replace("    material: PAPER\n", ""));
        // Enabling the disabled plugin reruns onEnable, which reads the rewritten file.
        server.getPluginManager().enablePlugin(demo);
        assertFalse(demo.isEnabled());
        // skip(logged) limits the search to lines from the second enable, since the first enable
        // already logged the same message.
        assertTrue(server.log().stream().skip(logged).anyMatch(line -> line.contains("assets.yml: items.ruby.material is required")));

        // The height message carries the rejected value; its text differs from the material
        // message, so scanning the whole log cannot match an earlier line.
        Files.writeString(assets.resolve("assets.yml"), EDITED.replace("height: 180", "height: 0"));
        server.getPluginManager().enablePlugin(demo);
        assertFalse(demo.isEnabled());
        assertTrue(server.log().stream().anyMatch(line -> line.contains("assets.yml: screens.menu.height must be positive, got 0")));
    }

    @Test
    void glyphCodepointsAreStableUniqueAndSkipNexoGlyphs() throws Exception {
        server = StandInServer.start(root);
        DemoPlugin demo = server.loadPlugin(DemoPlugin.class);
        // The first allocation for "alpha" in the demo namespace fixes its codepoint in the
        // registry.
        char alpha = AssetManifest.allocateGlyphCodepoint(demo, "alpha");
        StringBuilder other = new StringBuilder();
        // Builds a Nexo glyph file that claims the 16 codepoints right after alpha, in lower-case
        // hex; for an alpha of E000 the entries would run from e001 to e010.
        for (int i = 1; i <= 16; i++) {
            other.append("g").append(i).append(":\n  codepoint: ").append(Integer.toHexString(alpha + i)).append('\n');
        }
        Path nexoGlyphs = root.resolve("plugins/Nexo/glyphs/other/other.yml");
        Files.createDirectories(nexoGlyphs.getParent());
        Files.writeString(nexoGlyphs, other);
        // beta is allocated after the Nexo file exists; the test only requires it to differ from
        // alpha and to avoid alpha+1..alpha+16.
        char beta = AssetManifest.allocateGlyphCodepoint(demo, "beta");
        assertNotEquals(alpha, beta);
        assertFalse(beta > alpha && beta <= alpha + 16, "codepoint used under Nexo/glyphs was given out");

        server.stop();
        // A restart on the same root must hand back the same codepoints, which are kept in
        // plugins/RenlazaSDK/glyph-registry.yml under keys such as "demo:beta" with upper-case hex
        // values.
        server = StandInServer.start(root);
        demo = server.loadPlugin(DemoPlugin.class);
        assertEquals(alpha, AssetManifest.allocateGlyphCodepoint(demo, "alpha"));
        assertEquals(beta, AssetManifest.allocateGlyphCodepoint(demo, "beta"));
        String registry = Files.readString(root.resolve("plugins/RenlazaSDK/glyph-registry.yml"));
        assertTrue(registry.contains("demo:beta") && registry.contains(Integer.toHexString(beta).toUpperCase()), registry);
    }

    @Test
    void nexoGetsPackGlyphsItemsAndAReloadWhenConfigured() throws Exception {
        demoAssets("nexo:\n  export-screen-glyphs: true\n  reload-after-publish: true\n");
        Files.writeString(root.resolve("plugins/Demo/assets/assets.yml"), EDITED);
        Path nexo = root.resolve("plugins/Nexo");
        // A pre-existing Nexo item file defining "crystal", an id that BundlePlugin's own Nexo
        // items also use.
        Path clash = nexo.resolve("items/old/crystal.yml");
        Files.createDirectories(clash.getParent());
        Files.writeString(clash, "crystal:\n  material: PAPER\n");
        server = StandInServer.start(root);
        // Nexo is loaded first, so it is present when Demo and Bundle publish.
        server.loadPlugin(NexoPlugin.class);
        server.loadPlugin(DemoPlugin.class);
        server.loadPlugin(BundlePlugin.class);

        // Demo's pack is copied to external_packs, its screen glyphs and items go to files named
        // after the plugin under glyphs/renlaza and items/renlaza, Bundle's file is copied as
        // bundle.yml, and the clashing file gets a suffix naming Bundle.
        assertTrue(Files.isRegularFile(nexo.resolve("pack/external_packs/Demo.zip")));
        assertTrue(Files.readString(nexo.resolve("glyphs/renlaza/demo.yml")).contains("menu:\n  texture: demo/menu"));
        assertTrue(Files.readString(nexo.resolve("items/renlaza/demo.yml")).contains("ruby:\n  itemname: \"<red>Ruby\""));
        assertTrue(Files.isRegularFile(nexo.resolve("items/renlaza/bundle.yml")));
        assertTrue(Files.isRegularFile(nexo.resolve("items/old/crystal.yml.disabled-by-Bundle")));
        // Nexo has not reloaded yet, so the published ruby is still unknown.
        assertNull(NexoItems.itemFromId("ruby"));

        // The reload runs as a console command on a later tick, so the server is advanced 21 ticks
        // before the log is checked.
        server.tick(21);
        assertTrue(server.log().stream().anyMatch(line -> line.contains("Console dispatched command: nexo reload all")));
        // The renamed clash leaves one "crystal" (Bundle's), so Nexo loads its whole catalog again.
        assertNotNull(NexoItems.itemFromId("ruby"));
        // STONE rather than the PAPER of the renamed file shows that Bundle's crystal is the one
        // loaded.
        assertEquals(Material.STONE, NexoItems.itemFromId("crystal").build().getType());
    }

    @Test
    void nexoIsNotReloadedWhenTheSettingIsOff() throws Exception {
        demoAssets("");
        server = StandInServer.start(root);
        server.loadPlugin(NexoPlugin.class);
        server.loadPlugin(DemoPlugin.class);
        assertTrue(Files.isRegularFile(root.resolve("plugins/Nexo/pack/external_packs/Demo.zip")));
        // Forty ticks is nearly twice the wait that sufficed above, so a missing command means no
        // reload was scheduled.
        server.tick(40);
        assertFalse(server.log().stream().anyMatch(line -> line.contains("nexo reload")));
    }

    @Test
    void itemsAdderGetsFontImagesItemsAndScreenTextures() throws Exception {
        demoAssets("");
        Files.writeString(root.resolve("plugins/Demo/assets/assets.yml"), EDITED);
        server = StandInServer.start(root);
        server.loadPlugin(DemoPlugin.class);
        // No ItemsAdder plugin is loaded here, yet the files are expected under
        // plugins/ItemsAdder/contents/renlaza.
        Path contents = root.resolve("plugins/ItemsAdder/contents/renlaza");
        String fontImages = Files.readString(contents.resolve("demo_font_images.yml"));
        // The menu screen becomes a font image whose scale_ratio is the screen height 180 from
        // EDITED, and its PNG is copied under textures/demo/screens.
        assertTrue(fontImages.contains("  menu:\n    path: demo/screens/menu.png\n    scale_ratio: 180"), fontImages);
        assertTrue(Files.isRegularFile(contents.resolve("textures/demo/screens/menu.png")));
        // The reload makes ItemsAdder read the new contents, so the ruby appears under the renlaza
        // namespace.
        ItemsAdder.reloadPackAndMerged();
        CustomStack ruby = CustomStack.getInstance("renlaza:ruby");
        assertNotNull(ruby);
    }
}
