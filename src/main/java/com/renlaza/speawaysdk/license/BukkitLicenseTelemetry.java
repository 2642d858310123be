package com.renlaza.speawaysdk.license;

import com.renlaza.speawaysdk.core.PluginBase;

/** Telemetry of a Paper server. Runs off the main thread, so it reads only fixed values. */
public final class BukkitLicenseTelemetry {

    private BukkitLicenseTelemetry() {
        throw new AssertionError("BukkitLicenseTelemetry is a static utility");
    }

    public static LicenseTelemetry snapshot(PluginBase plugin, String pluginId, int port) {
        return new LicenseTelemetry(port, plugin.getPluginMeta().getVersion(),
                "Paper " + plugin.getServer().getBukkitVersion());
    }
}
