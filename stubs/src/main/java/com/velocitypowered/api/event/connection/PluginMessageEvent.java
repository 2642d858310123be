// Stand-in for the Velocity API type com.velocitypowered.api.event.connection.PluginMessageEvent: a plugin message on a registered channel.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

/** Fired for a message on a registered channel; unless a handler marks it handled, the proxy forwards it on. */
public final class PluginMessageEvent {

    private final ChannelMessageSource source;
    private final ChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

    public PluginMessageEvent(ChannelMessageSource source, ChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.identifier = identifier;
        this.data = data.clone();
    }

    public ChannelMessageSource getSource() {
        return source;
    }

    public ChannelIdentifier getIdentifier() {
        return identifier;
    }

    public byte[] getData() {
        return data.clone();
    }

    public ForwardResult getResult() {
        return result;
    }

    public void setResult(ForwardResult result) {
        this.result = java.util.Objects.requireNonNull(result, "result");
    }

    /** Whether the proxy passes the message on ({@link #forward()}) or drops it ({@link #handled()}). */
    public static final class ForwardResult {

        private static final ForwardResult FORWARD = new ForwardResult(true);
        private static final ForwardResult HANDLED = new ForwardResult(false);

        private final boolean forward;

        private ForwardResult(boolean forward) {
            this.forward = forward;
        }

        public static ForwardResult forward() {
            return FORWARD;
        }

        public static ForwardResult handled() {
            return HANDLED;
        }

        public boolean isAllowed() {
            return forward;
        }
    }
}
