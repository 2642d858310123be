/*
 * Messaging backend that reports itself inactive and drops every publish and subscription.
 */
package com.renlaza.speawaysdk.guard;

import com.renlaza.speawaysdk.messaging.MessagingBackend;

import java.util.function.Consumer;

/** {@link MessagingBackend} that does nothing and is never active. */
final class NoopMessagingBackend implements MessagingBackend {

    static final NoopMessagingBackend INSTANCE = new NoopMessagingBackend();
    private NoopMessagingBackend() {}

    /**
     * Callers checking activity see false; handlers passed to subscribe never receive any payload.
     */
    @Override public boolean isActive() { return false; }
    @Override public void publish(String channel, byte[] payload) { /* no-op */ }
    @Override public void subscribe(String channel, Consumer<byte[]> handler) { /* no-op */ }
    @Override public void shutdown() { /* no-op */ }
}
