package com.renlaza.speawaysdk.velocity.license;

import com.renlaza.speawaysdk.license.LicenseTelemetry;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Telemetry of a Velocity proxy. Runs off the proxy's threads, so it reads only fixed values. */
public final class VelocityLicenseTelemetry {

    private VelocityLicenseTelemetry() {
        throw new AssertionError("VelocityLicenseTelemetry is a static utility");
    }

    /**
     * For example, port 25577, plugin version "1.2.0" and server name "Velocity 3.4.0". A proxy
     * version that cannot be read is logged and reported as null; the check goes on without it.
     */
    public static LicenseTelemetry snapshot(final ProxyServer server,
                                            final String pluginId,
                                            final String pluginVersion,
                                            final int port,
                                            final Logger logger) {
        String serverName = null;
        try {
            ProxyVersion version = server.getVersion();
            serverName = version.getName() + " " + version.getVersion();
        } catch (RuntimeException e) {
            logger.log(Level.FINE, "[License] Proxy version unavailable for " + pluginId + ": " + e);
        }
        return new LicenseTelemetry(port, pluginVersion, serverName);
    }
}
