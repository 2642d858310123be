package com.renlaza.speawaysdk.license;

/** Values reported with each licence check; the strings may be null. */
public record LicenseTelemetry(int serverPort, String pluginVersion, String serverName) {

    private static final LicenseTelemetry EMPTY = new LicenseTelemetry(0, null, null);

    public static LicenseTelemetry empty() {
        return EMPTY;
    }
}
