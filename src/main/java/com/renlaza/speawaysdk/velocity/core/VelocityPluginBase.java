/*
 * Connects a Velocity plugin's initialize and shutdown events to two abstract hooks and offers
 * license helpers that subclasses call from onProxyInitialize. Failures in either hook are logged
 * instead of reaching the event system. Shutdown first drops the plugin's PluginGuard registration
 * and then runs the subclass hook. License work is keyed by resolvePluginKey and goes through
 * VelocityLicenseEntry. The bootstrap helper checks that entry first, so port reporting and the
 * periodic scheduler reuse the bootstrap that resolved the port.
 */
package com.renlaza.speawaysdk.velocity.core;

import com.renlaza.speawaysdk.guard.PluginGuard;
import com.renlaza.speawaysdk.license.LicenseInitResult;
import com.renlaza.speawaysdk.license.LicenseManager;
import com.renlaza.speawaysdk.license.LicenseResult;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;
import com.renlaza.speawaysdk.velocity.license.VelocityLicenseBootstrap;
import com.renlaza.speawaysdk.velocity.license.VelocityLicenseContext;
import com.renlaza.speawaysdk.velocity.license.VelocityLicenseEntry;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for Velocity plugins that use the Renlaza SDK.
 *
 * <pre>{@code
 * @Plugin(id = "my-plugin", name = "MyPlugin", version = "1.0")
 * public class MyPlugin extends VelocityPluginBase {
 *     @Override protected void onProxyInitialize() {
 *         initLicenseWhenReady("my-plugin", "1.0", MyPlugin.class, configProvider.getPort(),
 *             r -> logLicenseSuccess(r.licenseResult()));
 *     }
 *     @Override protected void onProxyShutdown() { }
 * }
 * }</pre>
 */
public abstract class VelocityPluginBase {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    /**
     * This is the fallback bootstrap, created lazily by bootstrap() only when VelocityLicenseEntry
     * holds no bootstrap for this instance.
     */
    private VelocityLicenseBootstrap licenseBootstrap;

    protected VelocityPluginBase(final ProxyServer server,
                                 final Logger logger,
                                 final Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public final void onInit(final ProxyInitializeEvent event) {
        // Only Exception is caught, so a failing onProxyInitialize is logged at SEVERE while the
        // proxy keeps starting; Errors still propagate.
        try {
            onProxyInitialize();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Plugin failed to initialize: " + e.getMessage(), e);
        }
    }

    @Subscribe
    public final void onShutdown(final ProxyShutdownEvent event) {
        try {
            // Throwable is caught so that even a linkage error from PluginGuard cannot stop
            // onProxyShutdown from running below. It is logged at FINE only.
            PluginGuard.unregister(resolvePluginKey());
        } catch (Throwable e) {
            logger.log(Level.FINE, "PluginGuard unregister skipped during shutdown: " + e);
        }
        try {
            onProxyShutdown();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error during shutdown: " + e.getMessage(), e);
        }
    }

    protected abstract void onProxyInitialize() throws Exception;

    protected abstract void onProxyShutdown();

    protected final void initLicenseWhenReady(final String dashboardPluginId,
                                              final String pluginVersion,
                                              final Class<?> licenseClass,
                                              final int configPort,
                                              final Consumer<LicenseInitResult> onComplete) {
        // The callback is rejected here, so a missing one fails at the call site rather than when
        // the license result is delivered.
        Objects.requireNonNull(onComplete, "onComplete");
        VelocityLicenseEntry.scheduleWhenReady(
                this,
                dashboardPluginId,
                resolvePluginKey(),
                pluginVersion,
                licenseClass,
                configPort,
                onComplete
        );
    }

    @Nullable
    protected final LicenseVerifyScheduler startLicenseScheduler(final LicenseManager manager,
                                                                 final Consumer<LicenseResult> onTerminalFailure) {
        // Delegates to whichever bootstrap bootstrap() picks. When initLicenseWhenReady has run,
        // the scheduler therefore uses the port resolved there.
        return bootstrap().startLicenseScheduler(manager, onTerminalFailure);
    }

    protected final void logLicenseFailure(final LicenseResult result) {
        Objects.requireNonNull(result, "result");
        // Example: a reason r produces "[License] <status>: r", while a null or blank reason
        // produces just "[License] <status>".
        String reason = result.reason();
        String headline = "[License] " + result.status()
                + (reason == null || reason.isBlank() ? "" : ": " + reason);
        logger.severe(headline);
        // Zero means no port has been recorded, for example on the fallback bootstrap before it
        // resolves one, so the port line is skipped.
        int lastPort = bootstrap().lastResolvedLicensePort();
        if (lastPort > 0) {
            logger.severe("[License] Last resolved server_port=" + lastPort);
        }
        for (String line : result.status().userGuidance(reason)) {
            logger.severe("[License] " + line);
        }
    }

    protected final void logLicenseSuccess(final LicenseResult result) {
        Objects.requireNonNull(result, "result");
        // Nothing is logged for an invalid result, so this can be called with any outcome.
        if (!result.valid()) {
            return;
        }
        logger.info("[License] Verified successfully.");
    }

    public String resolvePluginKey() {
        // Example: @Plugin(id = "My-Plugin") gives "my-plugin". Without the annotation, or with a
        // blank id, a class named MyPlugin gives "myplugin". The unregister in onShutdown relies
        // on this returning the same key that license registration used.
        Plugin annotation = getClass().getAnnotation(Plugin.class);
        if (annotation != null && annotation.id() != null && !annotation.id().isBlank()) {
            return annotation.id().toLowerCase();
        }
        return getClass().getSimpleName().toLowerCase();
    }

    public ProxyServer getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    private VelocityLicenseBootstrap bootstrap() {
        // After initLicenseWhenReady, the bootstrap that resolved the port, so its port is reported and reused.
        VelocityLicenseBootstrap started = VelocityLicenseEntry.bootstrapOf(this);
        if (started != null) {
            return started;
        }
        // Created once and reused, with "unknown" as the final context value. Its recorded port is
        // 0 until it resolves one itself.
        if (licenseBootstrap == null) {
            licenseBootstrap = new VelocityLicenseBootstrap(new VelocityLicenseContext(
                    this,
                    getClass(),
                    getClass().getClassLoader(),
                    resolvePluginKey(),
                    dataDirectory,
                    logger,
                    server,
                    "unknown"
            ));
        }
        return licenseBootstrap;
    }
}
