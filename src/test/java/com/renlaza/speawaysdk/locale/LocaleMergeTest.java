/*
 * Checks how bundled locale messages reach a plugin's data folder. LocalePlugin merges the jar's
 * English file on enable, so the first load copies it byte for byte. A second merge over a
 * hand-edited file must keep the user's own values while filling, replacing and renaming keys as
 * the three key lists given to PluginMessagesMerger ask. A locale code with no bundled file must
 * leave an existing file untouched, create none, and log a warning naming the missing resource
 * path.
 */
package com.renlaza.speawaysdk.locale;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import standin.paper.StandInServer;

class LocaleMergeTest {

    private static final String FILE = "locale-test.yml";

    /** A plugin that keeps its English messages up to date on enable, as a plugin on the SDK does. */
    public static final class LocalePlugin extends JavaPlugin {
        Path messages() {
            // Resolves to locale/locale-test.yml under the plugin's data folder; its parent is the
            // directory handed to the merger.
            return getDataFolder().toPath().resolve("locale").resolve(FILE);
        }

        void mergeMessages(String code) throws IOException {
            // The assertions below show what each list does. "menu.title" is overwritten with the
            // bundled value even though the user set one. A blank "greeting" is replaced.
            // "menu.lore" and "help" take the bundled list when the user's value is an empty list
            // or not a list at all.
            PluginMessagesMerger.mergeBundledIntoActive(this, messages().getParent(), code, FILE,
                    List.of("menu.title"), List.of("greeting"), List.of("menu.lore", "help"));
        }

        @Override
        public void onEnable() {
            try {
                mergeMessages("en");
            } catch (IOException e) {
                // onEnable cannot throw IOException, so a failed merge is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void bundledMessagesAreCopiedThenMergedIntoTheUsersFile(@TempDir Path root) throws IOException {
        server = StandInServer.start(root);
        LocalePlugin plugin = server.loadPlugin(LocalePlugin.class);
        // First enable: no file yet, so the bundled one is copied as it is.
        try (InputStream bundled = plugin.getResource("locale/en/" + FILE)) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(plugin.messages()));
        }

        Files.writeString(plugin.messages(), """
                prefix: '<red>[MyShop]'
                greeting: '  '
                custom: mine
                on: Enabled
                help: none
                menu:
                  title: Old title
                  close-button: Shut
                  lore: []
                """);
        plugin.mergeMessages("en");
        Map<String, Object> merged = new Yaml().load(Files.readString(plugin.messages()));
        assertEquals("<red>[MyShop]", merged.get("prefix"));
        assertEquals("Hello", merged.get("greeting"));
        assertEquals("Bye", merged.get("footer"));
        assertEquals("mine", merged.get("custom"));
        // SnakeYAML reads the bare key on as Boolean true, so the user's "on: Enabled" is found
        // under true. The false entry, absent from the user's file, comes from the bundled one.
        assertEquals("Enabled", merged.get(true));
        assertEquals("Disabled", merged.get(false));
        assertEquals(List.of("help 1"), merged.get("help"));
        // The user's close-button value survives under the renamed key closeButton, while title
        // and lore come from the bundled file.
        assertEquals(Map.of("title", "Shop v2", "closeButton", "Shut", "lore", List.of("line 1", "line 2")),
                merged.get("menu"));

        // A locale the jar doesn't bundle: warned, the user's file is left alone.
        String before = Files.readString(plugin.messages());
        plugin.mergeMessages("xx");
        assertEquals(before, Files.readString(plugin.messages()));
        Files.delete(plugin.messages());
        plugin.mergeMessages("xx");
        assertFalse(Files.exists(plugin.messages()));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Missing bundled locale: locale/xx/" + FILE)));
    }
}
