/*
 * Checks that PlayerAuthGate and WelcomeScreenGate report per-player pending state set by a
 * plugin, and that the auth and welcome-closed events reach that plugin's listeners. GatePlugin
 * installs an auth predicate over its loggedIn set when enabled and resets it when disabled, marks
 * every joining player as pending for the welcome screen, and clears that mark when
 * WelcomeScreenClosedEvent fires. The test loads the plugin into a StandInServer, logs one of two
 * players in and closes his welcome screen, then checks that only the other player is still
 * pending on both gates.
 */
package com.renlaza.speawaysdk.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.renlaza.speawaysdk.welcome.WelcomeScreenClosedEvent;
import com.renlaza.speawaysdk.welcome.WelcomeScreenGate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

class GatesTest {

    /**
     * An auth + welcome plugin: players are pending auth until they log in, and see a welcome
     * screen on join until they close it.
     */
    public static final class GatePlugin extends JavaPlugin implements Listener {
        /**
         * Read by the predicate from onEnable: any UUID not in this set counts as pending auth, so
         * every player is pending until login adds them.
         */
        final Set<UUID> loggedIn = ConcurrentHashMap.newKeySet();
        /**
         * Handler calls in firing order; the test compares the whole list, so the order of login
         * and welcome close matters.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onEnable() {
            // Replaces the gate's global check; while the set is empty, any UUID, even one of no
            // player, is reported as pending.
            PlayerAuthGate.setPendingCheck(uuid -> !loggedIn.contains(uuid));
            getServer().getPluginManager().registerEvents(this, this);
        }

        @Override
        public void onDisable() {
            // Restores a check that reports nothing pending; the assertion after server.stop in
            // the test depends on this reset.
            PlayerAuthGate.setPendingCheck(uuid -> false);
        }

        void login(Player player) {
            // Added before the event fires, so a listener asking PlayerAuthGate during the event
            // already sees this player as logged in.
            loggedIn.add(player.getUniqueId());
            Bukkit.getPluginManager().callEvent(new PlayerAuthenticatedEvent(player));
        }

        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            // Runs for every join, so both Steve and Alex are pending on the welcome gate right
            // after addPlayer.
            WelcomeScreenGate.markPending(event.getPlayer().getUniqueId());
        }

        @EventHandler
        public void onAuthenticated(PlayerAuthenticatedEvent event) {
            seen.add("auth " + event.getPlayer().getName());
        }

        @EventHandler
        public void onWelcomeClosed(WelcomeScreenClosedEvent event) {
            // Only this listener clears the welcome gate, so firing the event is what makes
            // isPending false.
            WelcomeScreenGate.clear(event.getPlayer().getUniqueId());
            seen.add("welcome " + event.getPlayer().getName());
        }
    }

    @Test
    void gatesFollowPlayersAndEventsReachListeners(@TempDir Path root) {
        StandInServer server = StandInServer.start(root);
        try {
            // No plugin has installed a check yet, so the gate reports nothing as pending.
            assertFalse(PlayerAuthGate.isPending(UUID.randomUUID()));
            GatePlugin plugin = server.loadPlugin(GatePlugin.class);
            Player steve = server.addPlayer("Steve");
            Player alex = server.addPlayer("Alex");
            assertTrue(PlayerAuthGate.isPending(steve.getUniqueId()));
            assertTrue(WelcomeScreenGate.isPending(steve.getUniqueId()));

            plugin.login(steve);
            // Fired directly rather than through any screen, so this checks only that the event
            // reaches onWelcomeClosed.
            new WelcomeScreenClosedEvent(steve).callEvent();
            assertFalse(PlayerAuthGate.isPending(steve.getUniqueId()));
            assertFalse(WelcomeScreenGate.isPending(steve.getUniqueId()));
            assertTrue(PlayerAuthGate.isPending(alex.getUniqueId()));
            assertTrue(WelcomeScreenGate.isPending(alex.getUniqueId()));
            assertEquals(List.of("auth Steve", "welcome Steve"), plugin.seen);
        } finally {
            server.stop();
        }
        // Runs after stop, so it checks that onDisable reset the global check.
        assertFalse(PlayerAuthGate.isPending(UUID.randomUUID()));
    }
}
