/*
 * Test plugin that, once the proxy initialises, runs a licence check through the SDK base class,
 * logs whether it passed and then starts periodic rechecks whose failures are logged as warnings;
 * shutdown stops that scheduler if one was started.
 */
package com.renlaza.speawaysdk.velocity;

import com.google.inject.Inject;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;
import com.renlaza.speawaysdk.velocity.core.VelocityPluginBase;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;
import java.nio.file.Path;
import java.util.logging.Logger;

/** A proxy plugin on the SDK; VelocityStartTest puts it in a jar with velocity-plugin.json and bbb_license.key. */
@Plugin(id = "licensed-demo", name = "LicensedDemo", version = "1.2.0")
public class LicensedProxyPlugin extends VelocityPluginBase {

    /**
     * Written in the licence callback, which VelocityStartTest expects on the scheduler thread,
     * and read at shutdown, hence volatile; it stays null if the callback never ran.
     */
    private volatile LicenseVerifyScheduler scheduler;

    @Inject
    public LicensedProxyPlugin(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        super(server, logger, dataDirectory);
    }

    @Override
    protected void onProxyInitialize() {
        initLicenseWhenReady("demo-product", "1.2.0", LicensedProxyPlugin.class, 0, r -> {
            getLogger().info("Licence valid=" + r.licenseResult().valid() + " on " + Thread.currentThread().getName());
            logLicenseFailure(r.licenseResult());
            scheduler = startLicenseScheduler(r.manager(), failed -> getLogger().warning("Periodic check failed: " + failed.status()));
        });
    }

    @Override
    protected void onProxyShutdown() {
        if (scheduler != null) {
            scheduler.stop();
        }
    }
}
