package com.renlaza.speawaysdk.messaging;

import java.util.UUID;
import java.util.function.Consumer;

/** A channel-based messaging backend (publish and subscribe raw payloads). */
public interface MessagingBackend {

    boolean isActive();

    void publish(String channel, byte[] payload);

    void subscribe(String channel, Consumer<byte[]> handler);

    void shutdown();

    /** Sends to the connection of one player; backends without player routing publish instead. */
    default void publishToPlayer(UUID playerUuid, String channel, byte[] payload) {
        publish(channel, payload);
    }
}
