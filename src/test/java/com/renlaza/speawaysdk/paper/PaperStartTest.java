/*
 * Runs the SDK through a whole lifecycle on a test server. Before enable and after disable, each
 * accessor in ACCESSORS must throw IllegalStateException. While the SDK is enabled they return
 * services, the BungeeCord outgoing channel is registered, the resource pack zip and skins.yml are
 * written, and start-up is logged. A second start reads the edited skins.yml back and adds the
 * keys it lacks. The other test checks that players joining after the SDK loads get a command list
 * without namespaced entries.
 */
package com.renlaza.speawaysdk.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.RenlazaSDK;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

class PaperStartTest {

    /**
     * Static accessors that answer only while the plugin is enabled.
     */
    private static final List<Supplier<?>> ACCESSORS = List.of(RenlazaSDK::holograms, RenlazaSDK::playerHeads,
            RenlazaSDK::mojangSkins, RenlazaSDK::skinCache, RenlazaSDK::playerProfiles);

    private static void assertAccessorsThrow() {
        ACCESSORS.forEach(accessor -> assertThrows(IllegalStateException.class, accessor::get));
    }

    @Test
    void enablesServesItsApiAndDisablesCleanly(@TempDir Path root) throws Exception {
        assertAccessorsThrow();
        StandInServer server = StandInServer.start(root);
        RenlazaSDK sdk = server.loadPlugin(RenlazaSDK.class);
        Path data = root.resolve("plugins/RenlazaSDK");
        try {
            assertTrue(sdk.isEnabled());
            assertTrue(server.log().stream().anyMatch(l -> l.endsWith("[RenlazaSDK] RenlazaSDK v1.0.0 loaded.")));
            assertTrue(server.log().stream().anyMatch(l -> l.contains("Skin platform ready (disk=true, session-capture=true")));
            ACCESSORS.forEach(accessor -> assertNotNull(accessor.get()));
            assertTrue(server.getMessenger().isOutgoingChannelRegistered(sdk, "BungeeCord"));
            assertTrue(Files.isRegularFile(data.resolve("packs/RenlazaSDK.zip")), "asset pipeline built the pack");
            // On first start skins.yml is created with defaults, join-warmup among them set to
            // true.
            assertTrue(Files.readString(data.resolve("skins.yml")).contains("join-warmup: true"));
        } finally {
            server.stop();
        }
        // Stopping the server disables the plugin, which unregisters the channel.
        assertFalse(server.getMessenger().isOutgoingChannelRegistered(sdk, "BungeeCord"));
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("[RenlazaSDK] RenlazaSDK disabled.")));
        assertAccessorsThrow();

        // The file is read back on the next start and completed with keys it lacks.
        Files.writeString(data.resolve("skins.yml"), "join-warmup: false\n");
        server = StandInServer.start(root);
        try {
            server.loadPlugin(RenlazaSDK.class);
            // join-warmup: false is reported as session-capture=false, so that setting drives
            // session capture.
            assertTrue(server.log().stream().anyMatch(l -> l.contains("session-capture=false")));
            String skins = Files.readString(data.resolve("skins.yml"));
            // The user's value is kept and the absent prefer-over-mojang default is written in.
            assertTrue(skins.contains("join-warmup: false") && skins.contains("prefer-over-mojang: false"), skins);
        } finally {
            server.stop();
        }
    }

    @Test
    void joiningPlayersCommandListLosesNamespacedEntries(@TempDir Path root) {
        StandInServer server = StandInServer.start(root);
        try {
            server.registerCommand("holo", (sender, args) -> true);
            // Before the SDK loads, a joining player still sees namespaced commands such as
            // minecraft:help.
            assertTrue(server.addPlayer("Before").sentCommands().contains("minecraft:help"));
            server.loadPlugin(RenlazaSDK.class);
            StandInPlayer steve = server.addPlayer("Steve");
            // After loading, namespaced entries are gone while plain ones remain in this order,
            // the registered holo included.
            assertEquals(List.of("help", "list", "me", "msg", "tell", "teammsg", "trigger", "holo"), steve.sentCommands());
        } finally {
            server.stop();
        }
    }
}
