// Stand-in for the Velocity API type com.velocitypowered.api.event.proxy.ProxyInitializeEvent: fired once the proxy has loaded its plugins.
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {

    @Override
    public String toString() {
        return "ProxyInitializeEvent";
    }
}
