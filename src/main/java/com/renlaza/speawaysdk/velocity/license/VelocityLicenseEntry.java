package com.renlaza.speawaysdk.velocity.license;

import com.renlaza.speawaysdk.license.LicenseInitResult;
import com.renlaza.speawaysdk.license.impl.HttpLicenseManager;
import com.renlaza.speawaysdk.velocity.core.VelocityPluginBase;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * Starts a Velocity plugin's license check off the proxy's initialize event and registers the
 * plugin guard for a valid result.
 */
public final class VelocityLicenseEntry {

    /**
     * One bootstrap per plugin, kept so that the plugin base's failure log and periodic scheduler use
     * the bootstrap that resolved the port.
     */
    private static final Map<VelocityPluginBase, VelocityLicenseBootstrap> BOOTSTRAPS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private VelocityLicenseEntry() {
        throw new AssertionError("VelocityLicenseEntry is a static utility");
    }

    /**
     * The first attempt runs as a proxy task, then the bootstrap's port retries take over.
     * {@code onComplete} runs on the proxy scheduler with the result, valid or not; the key is read
     * from {@code licenseClass}'s class loader.
     */
    public static void scheduleWhenReady(final VelocityPluginBase plugin,
                                         final String dashboardPluginId,
                                         final String pluginKey,
                                         final String pluginVersion,
                                         final Class<?> licenseClass,
                                         final int configPort,
                                         final Consumer<LicenseInitResult> onComplete) {
        VelocityLicenseBootstrap bootstrap = new VelocityLicenseBootstrap(new VelocityLicenseContext(
                plugin,
                licenseClass,
                licenseClass.getClassLoader(),
                pluginKey,
                plugin.getDataDirectory(),
                plugin.getLogger(),
                plugin.getServer(),
                pluginVersion
        ));
        BOOTSTRAPS.put(plugin, bootstrap);
        plugin.getServer().getScheduler().buildTask(plugin, () -> bootstrap.scheduleLicensePortRetry(
                dashboardPluginId,
                configPort,
                0,
                result -> {
                    if (result.licenseResult().valid()) {
                        bootstrap.registerPluginGuard(dashboardPluginId, (HttpLicenseManager) result.manager());
                    }
                    onComplete.accept(result);
                }
        )).schedule();
    }

    /** The bootstrap {@link #scheduleWhenReady} made for this plugin, or null before it ran. */
    public static VelocityLicenseBootstrap bootstrapOf(final VelocityPluginBase plugin) {
        return BOOTSTRAPS.get(plugin);
    }
}
