package com.renlaza.speawaysdk.license.impl;

import com.renlaza.speawaysdk.core.PluginBase;
import com.renlaza.speawaysdk.license.LicenseInitResult;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Starts a plugin's licence check once the server runs (its first tick), and registers the
 * plugin with the guard when the result is valid. Each plugin has one {@link LicenseBootstrap},
 * shared with PluginBase's licence helpers, so they read the port resolved here.
 */
public final class LicenseEntry {

    private static final Map<PluginBase, LicenseBootstrap> BOOTSTRAPS = new WeakHashMap<>();

    private LicenseEntry() {
        throw new AssertionError("LicenseEntry is a static utility");
    }

    /** The plugin's bootstrap, made on first use. */
    public static synchronized LicenseBootstrap bootstrapOf(PluginBase plugin) {
        return BOOTSTRAPS.computeIfAbsent(Objects.requireNonNull(plugin, "plugin"), LicenseBootstrap::new);
    }

    public static void scheduleWhenReady(PluginBase plugin, String dashboardPluginId, int serverPort,
                                         Consumer<LicenseInitResult> onComplete) {
        Objects.requireNonNull(dashboardPluginId, "dashboardPluginId");
        Objects.requireNonNull(onComplete, "onComplete");
        LicenseBootstrap bootstrap = bootstrapOf(plugin);
        Bukkit.getScheduler().runTask(plugin, () ->
                bootstrap.scheduleLicensePortRetry(dashboardPluginId, serverPort, 0, r -> {
                    if (r.licenseResult().valid() && r.manager() instanceof HttpLicenseManager manager) {
                        bootstrap.registerPluginGuard(dashboardPluginId, manager);
                    }
                    onComplete.accept(r);
                }));
    }
}
