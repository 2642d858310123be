/*
 * Drives a SetupSessionManager from SetupSessions.createDefaultManager. begin stores one session
 * per player, and getSession and cancel look it up and remove it by UUID. A periodic sweep ends
 * sessions whose timeout has passed: it calls onTimeout with the player and drops the session.
 */
package com.renlaza.speawaysdk.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.arena.ArenaEngineTest;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

class SetupSessionsTest {

    /**
     * A minimal session whose timeout is the given limit whatever argument it gets, and which
     * records the names of players it timed out.
     */
    record Step(Duration limit, List<String> timedOut) implements SetupSession {
        @Override
        public Duration timeout(int h) {
            return limit;
        }

        @Override
        public void onTimeout(Player p, int code) {
            timedOut.add(p.getName());
        }
    }

    @TempDir
    Path dir;

    @Test
    void sessionsBeginAndCancelAndEndWithOnTimeoutWhenTheyExpire() {
        StandInServer server = StandInServer.start(dir);
        try {
            SetupSessionManager<Step> manager = SetupSessions.createDefaultManager(server.loadPlugin(ArenaEngineTest.UserPlugin.class));
            StandInPlayer alex = server.addPlayer("Alex");
            StandInPlayer steve = server.addPlayer("Steve");
            List<String> timedOut = new ArrayList<>();

            // A null limit leaves the manager's default timeout in force.
            Step longStep = new Step(null, timedOut);
            manager.begin(alex, longStep);
            assertEquals(Optional.of(longStep), manager.getSession(alex.getUniqueId()));
            manager.cancel(alex.getUniqueId());
            assertEquals(Optional.empty(), manager.getSession(alex.getUniqueId()));

            manager.begin(alex, longStep);
            manager.begin(steve, new Step(Duration.ofMillis(150), timedOut));
            // The sweep (every 20 ticks) ends Steve's session; Alex's 5-minute default one stays.
            assertTrue(server.tickUntil(() -> !timedOut.isEmpty(), Duration.ofSeconds(10)));
            // Only Steve timed out; Alex's session under the default limit is still present.
            assertEquals(List.of("Steve"), timedOut);
            assertEquals(Optional.empty(), manager.getSession(steve.getUniqueId()));
            assertEquals(Optional.of(longStep), manager.getSession(alex.getUniqueId()));
        } finally {
            server.stop();
        }
    }
}
