/*
 * Copies the plugin version and server name from a LicenseTelemetry onto an HTTP request builder
 * as headers.
 */
package com.renlaza.speawaysdk.license;

import java.net.http.HttpRequest;

/** Request headers carrying the telemetry (never restricted ones such as Host or Connection). */
public final class LicenseTelemetryHeaders {

    private LicenseTelemetryHeaders() {
        throw new AssertionError("LicenseTelemetryHeaders is a static utility");
    }

    public static void apply(HttpRequest.Builder builder, LicenseTelemetry telemetry) {
        // A null or blank version becomes "unknown", so User-Agent and X-Plugin-Version are always
        // set.
        String version = telemetry.pluginVersion() != null && !telemetry.pluginVersion().isBlank()
                ? telemetry.pluginVersion().strip() : "unknown";
        builder.header("User-Agent", "RenlazaSDK/" + version);
        builder.header("X-Plugin-Version", version);
        // X-Server-Name is left out entirely when the name is null or blank.
        if (telemetry.serverName() != null && !telemetry.serverName().isBlank()) {
            builder.header("X-Server-Name", telemetry.serverName().strip());
        }
    }
}
