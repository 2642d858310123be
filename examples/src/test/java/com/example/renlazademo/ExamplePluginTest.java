/*
 * Loads RenlazaSDK and ExamplePlugin on a test server wired to a local licence server. It then
 * checks that the licence request names the example's product and is refused, that the welcome
 * hologram is registered and shown to a joining player, and that disabling the plugin removes it.
 */
package com.example.renlazademo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.RenlazaSDK;

import java.nio.file.Path;
import java.time.Duration;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.license.LicenseServerStandIn;
import standin.paper.StandInServer;
import standin.paper.StandInTextDisplay;

/** Job 8: the example plugin beside RenlazaSDK: its licence init is refused, its hologram shows and goes with it. */
class ExamplePluginTest {

    @Test
    void licenceInitIsRefusedAndTheHologramShows(@TempDir Path root) throws Exception {
        try (LicenseServerStandIn licenceServer = LicenseServerStandIn.start(0)) {
            // Set before either plugin loads so the SDK's licence request goes to the local
            // server; the finally block clears it again.
            System.setProperty("speawaysdk.license.url", licenceServer.verifyUrl());
            StandInServer server = StandInServer.start(root);
            try {
                // RenlazaSDK is loaded first because ExamplePlugin's enable calls
                // RenlazaSDK.holograms().
                server.loadPlugin(RenlazaSDK.class);
                ExamplePlugin example = server.loadPlugin(ExamplePlugin.class);
                // Ticks the server until the refusal line from ExamplePlugin's failure callback is
                // logged, for at most 15 seconds; the whole log is the failure message.
                assertTrue(server.tickUntil(() -> server.log().stream().anyMatch(l -> l.contains("[RenlazaExample] [License] UNKNOWN: HTTP_403")),
                        Duration.ofSeconds(15)), server.log().toString());
                assertTrue(licenceServer.requests().get(0).contains("\"product\":\"renlaza-example\""));
                assertTrue(RenlazaSDK.holograms().get("example-welcome").isPresent());
                var steve = server.addPlayer("Steve");
                assertTrue(server.tickUntil(() -> Bukkit.getWorlds().get(0).getEntities().stream().anyMatch(e -> e instanceof StandInTextDisplay d
                        && d.isValid() && steve.canSee(d) && d.plainText().equals("Welcome to the RenlazaSDK example")), Duration.ofSeconds(5)),
                        Bukkit.getWorlds().get(0).getEntities().toString());

                // This runs onPluginDisable, which removes the hologram by its id.
                server.getPluginManager().disablePlugin(example);
                assertTrue(RenlazaSDK.holograms().get("example-welcome").isEmpty());
            } finally {
                server.stop();
                System.clearProperty("speawaysdk.license.url");
            }
        }
    }
}
