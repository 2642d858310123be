// Stand-in for the Velocity API type com.velocitypowered.api.event.proxy.ProxyShutdownEvent: fired when the proxy shuts down.
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {

    @Override
    public String toString() {
        return "ProxyShutdownEvent";
    }
}
