/*
 * Drives VelocityBungeeCordMessaging through an in-process proxy with two backend servers,
 * checking both directions of the bungeecord:main frame: publishes reach a backend through a
 * connected player, incoming frames reach subscribers and are kept from the client, and after
 * shutdown nothing is sent or handled. frame builds a frame and frames decodes what a backend
 * received, so assertions compare readable strings.
 */
package com.renlaza.speawaysdk.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renlaza.speawaysdk.velocity.messaging.VelocityBungeeCordMessaging;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.velocity.StandInBackend;
import standin.velocity.StandInProxy;
import standin.velocity.StandInProxyPlayer;

class VelocityMessagingTest {

    /**
     * Layout is a writeUTF channel name, a 4-byte length, then the payload; "scores" with "42"
     * takes 2+6 bytes of name, 4 of length and 2 of payload, 14 bytes in all.
     */
    private static byte[] frame(String channel, String payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(channel);
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }

    /** The frames a backend got on bungeecord:main, as "player channel payload". */
    private static List<String> frames(StandInBackend server) {
        // Reads the same layout back; a frame on another channel fails the assertion, and a
        // truncated one turns its IOException into a test failure.
        return server.received().stream().map(r -> {
            assertEquals("bungeecord:main", r.channel());
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.data()));
                String channel = in.readUTF();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                return r.player() + " " + channel + " " + new String(payload, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).toList();
    }

    @Test
    void framesTravelBetweenTheProxyAndBackendServers(@TempDir Path root) throws IOException {
        StandInProxy proxy = StandInProxy.start(root);
        try {
            VelocityBungeeCordMessaging messaging = new VelocityBungeeCordMessaging(proxy, "BungeeCord");
            // The incoming frames and the held publish below depend on this listener registration.
            proxy.getEventManager().register(this, messaging);
            List<String> scores = new CopyOnWriteArrayList<>();
            messaging.subscribe("scores", data -> scores.add(new String(data, StandardCharsets.UTF_8)));
            StandInBackend lobby = proxy.addServer("lobby");
            StandInBackend arena = proxy.addServer("arena");

            // No player is on any server yet: the frame waits for the first connection.
            messaging.publish("scores", "early".getBytes(StandardCharsets.UTF_8));
            StandInProxyPlayer steve = proxy.addPlayer("Steve");
            // The frame is still held: Steve is on the proxy but on no server yet.
            assertEquals(List.of(), frames(lobby));
            proxy.connect(steve, lobby);
            // Connecting Steve to lobby releases the held frame, sent through him.
            assertEquals(List.of("Steve scores early"), frames(lobby));

            StandInProxyPlayer alex = proxy.addPlayer("Alex");
            proxy.connect(alex, arena);
            // publishToPlayer targets only the server Alex is on, so arena gets it and lobby keeps
            // its one earlier frame.
            messaging.publishToPlayer(alex.getUniqueId(), "kits", "for-alex".getBytes(StandardCharsets.UTF_8));
            assertEquals(List.of("Alex kits for-alex"), frames(arena));
            assertEquals(1, lobby.received().size());

            // Incoming: only the subscribed channel reaches the handler; both are consumed on the proxy.
            arena.sendPluginMessage(alex, "bungeecord:main", frame("scores", "42"));
            arena.sendPluginMessage(alex, "bungeecord:main", frame("chat", "hi"));
            assertEquals(List.of("42"), scores);
            assertEquals(List.of(), alex.clientPluginMessages());

            messaging.shutdown();
            assertFalse(messaging.isActive());
            // After shutdown both publishes and the incoming frame are dropped: both received
            // counts stay at 1 and scores still holds only "42".
            messaging.publish("scores", "late".getBytes(StandardCharsets.UTF_8));
            messaging.publishToPlayer(alex.getUniqueId(), "scores", "late".getBytes(StandardCharsets.UTF_8));
            arena.sendPluginMessage(alex, "bungeecord:main", frame("scores", "43"));
            assertEquals(1, arena.received().size());
            assertEquals(1, lobby.received().size());
            assertEquals(List.of("42"), scores);
            // The channel is no longer registered, so the proxy passes the message on to the client.
            assertEquals(List.of("bungeecord:main (" + frame("scores", "43").length + " bytes)"), alex.clientPluginMessages());
        } finally {
            proxy.shutdown();
        }
    }
}
