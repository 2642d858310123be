/*
 * Drives license startup for a Bukkit plugin. It resolves the server port, builds an
 * HttpLicenseManager from the key file and the cache path, then either verifies a cached bearer or
 * runs activation and wraps the outcome in a LicenseInitResult. resolveLicenseAfterVerify is the
 * shared decision point after boot verify, after activation and for periodic verify: valid results
 * refresh the seal, reactivation-worthy failures re-activate when a port is known, and other
 * failures fall back to offline grace. scheduleLicensePortRetry polls for a usable port on the
 * server scheduler and delivers the result on the main thread. lastResolvedLicensePort is mutable
 * state read by telemetry and by the periodic scheduler.
 */
package com.renlaza.speawaysdk.license.impl;

import com.renlaza.speawaysdk.core.PluginBase;
import com.renlaza.speawaysdk.guard.PluginGuard;
import com.renlaza.speawaysdk.license.BbbLicenseReader;
import com.renlaza.speawaysdk.license.BukkitLicenseTelemetry;
import com.renlaza.speawaysdk.license.LicenseApiErrors;
import com.renlaza.speawaysdk.license.LicenseCacheLocations;
import com.renlaza.speawaysdk.license.LicenseConfig;
import com.renlaza.speawaysdk.license.LicenseInitResult;
import com.renlaza.speawaysdk.license.LicenseManager;
import com.renlaza.speawaysdk.license.LicenseReasons;
import com.renlaza.speawaysdk.license.LicenseResult;
import com.renlaza.speawaysdk.license.LicenseStatus;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/**
 * Platform-specific license activation chain.
 *
 * <p>Handles bearer verify, port-gated activation, deferred port retry, and periodic verify callbacks.</p>
 */
public final class LicenseBootstrap {

    /**
     * The retry stops once attempt reaches 20. Starting from attempt 0, that allows at most 20
     * delayed retries spaced 5 ticks apart.
     */
    private static final int LICENSE_PORT_RETRY_TICKS = 5;
    private static final int LICENSE_PORT_MAX_ATTEMPTS = 20;

    private final PluginBase plugin;
    /**
     * Written by the retry and init paths, including the invalid and zero values. The telemetry
     * supplier reads it lazily, and the scheduler copies it when started.
     */
    private int lastResolvedLicensePort;

    public LicenseBootstrap(PluginBase plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    public int lastResolvedLicensePort() {
        return lastResolvedLicensePort;
    }

    public LicenseConfig buildLicenseConfig(String dashboardPluginId) {
        Objects.requireNonNull(dashboardPluginId, "pluginId");
        // The key is reread on each call, and the legacy cache is removed before the config is
        // built.
        String key = BbbLicenseReader.read(plugin);
        LicenseCacheLocations.deleteLegacyCacheIfPresent(plugin, dashboardPluginId);
        return LicenseConfig.of(key,
                dashboardPluginId, LicenseCacheLocations.resolveCacheFile(plugin, dashboardPluginId));
    }

    public HttpLicenseManager createLicenseManager(LicenseConfig config) {
        // The supplier reads the field when invoked, so telemetry reports the latest resolved port
        // rather than the port at construction.
        return new HttpLicenseManager(config,
                () -> BukkitLicenseTelemetry.snapshot(plugin, config.pluginId(), lastResolvedLicensePort));
    }

    public void scheduleLicensePortRetry(
            String dashboardPluginId,
            int configuredPort,
            int attempt,
            Consumer<LicenseInitResult> onResolved) {

        // Resolving again on every attempt picks up a port that the server reports only later in
        // startup.
        int port = resolveServerPort(configuredPort);
        lastResolvedLicensePort = port;
        if (isValidPort(port)) {
            // The license future may complete off the main thread. runTask moves the callback back
            // onto the server thread.
            initLicense(dashboardPluginId, port).thenAccept(initResult ->
                    Bukkit.getScheduler().runTask(plugin, () -> onResolved.accept(initResult)));
            return;
        }
        if (attempt >= LICENSE_PORT_MAX_ATTEMPTS) {
            log().severe("[License] Could not resolve server port after "
                    + LICENSE_PORT_MAX_ATTEMPTS + " attempts.");
            // After the last attempt only a verify-only boot is tried; it can succeed only with a
            // cached, unexpired bearer or offline grace.
            initLicenseWithoutPort(dashboardPluginId).thenAccept(initResult ->
                    Bukkit.getScheduler().runTask(plugin, () -> onResolved.accept(initResult)));
            return;
        }
        // Each retry re-enters this method with attempt + 1, so the port check, the limit and the
        // delay all apply again.
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> scheduleLicensePortRetry(dashboardPluginId, configuredPort, attempt + 1, onResolved),
                LICENSE_PORT_RETRY_TICKS);
    }

    public void deleteLicenseCacheFile(String dashboardPluginId) {
        Objects.requireNonNull(dashboardPluginId, "pluginId");
        try {
            // If deleting the current cache throws, the legacy file is not attempted and only a
            // warning is logged.
            Files.deleteIfExists(LicenseCacheLocations.resolveCacheFile(plugin, dashboardPluginId));
            Files.deleteIfExists(LicenseCacheLocations.legacyPluginDataCache(plugin, dashboardPluginId));
        } catch (IOException e) {
            log().warning("[License] Could not delete license cache: " + e.getMessage());
        }
    }

    public CompletableFuture<LicenseInitResult> initLicense(String dashboardPluginId, int port) {
        // Every call builds a fresh manager and config, so repeated init does not share cached
        // state held in memory.
        HttpLicenseManager manager = createLicenseManager(buildLicenseConfig(dashboardPluginId));
        manager.init(port);
        lastResolvedLicensePort = port;

        // A usable bearer is verified first; without one, activation runs directly.
        if (manager.hasBearerToken() && !manager.isBearerExpired()) {
            return manager.verify().thenCompose(verifyOutcome ->
                    resolveLicenseAfterVerify(manager, port, verifyOutcome));
        }

        return runLicenseActivationChain(manager, port);
    }

    /**
     * Verify-only boot when a bearer is cached but no valid server port is known yet.
     * Never runs activation (which requires a server port).
     */
    public CompletableFuture<LicenseInitResult> initLicenseWithoutPort(String dashboardPluginId) {
        // Port 0 marks the port as unknown. resolveLicenseAfterVerify treats it as invalid, so
        // this path cannot activate.
        HttpLicenseManager manager = createLicenseManager(buildLicenseConfig(dashboardPluginId));
        manager.init(0);
        lastResolvedLicensePort = 0;

        if (manager.hasBearerToken() && !manager.isBearerExpired()) {
            return manager.verify().thenCompose(verifyOutcome ->
                    resolveLicenseAfterVerify(manager, 0, verifyOutcome));
        }

        // Neither a bearer nor a port is available, so the result is a local failure with no
        // network call.
        LicenseResult pending = LicenseResult.invalid(
                LicenseStatus.VALIDATION_FAILED, "local:server_port_unresolved");
        return CompletableFuture.completedFuture(new LicenseInitResult(pending, manager));
    }

    public CompletableFuture<LicenseInitResult> resolveLicenseAfterVerify(
            HttpLicenseManager manager,
            int port,
            LicenseResult verifyOutcome) {

        if (verifyOutcome.valid()) {
            // A valid outcome refreshes the seal with the manager's current bearer prefix and
            // grace deadline.
            refreshSeal(manager);
            return CompletableFuture.completedFuture(new LicenseInitResult(verifyOutcome, manager));
        }

        if (LicenseApiErrors.shouldReactivateAfterVerifyFailure(verifyOutcome)) {
            // Without a port, activation is impossible, so offline grace is the only way this
            // failure can still yield a valid result.
            if (!isValidPort(port)) {
                LicenseResult offlineFix = manager.applyOfflineGraceIfEligible(verifyOutcome);
                if (offlineFix.valid()) {
                    refreshSeal(manager);
                    return CompletableFuture.completedFuture(new LicenseInitResult(offlineFix, manager));
                }
                LicenseResult pending = LicenseResult.invalid(
                        LicenseStatus.VALIDATION_FAILED, "local:server_port_unresolved");
                return CompletableFuture.completedFuture(new LicenseInitResult(pending, manager));
            }
            log().info("[License] Bearer expired or rejected — re-activating with bbb_license.key");
            // The activation chain hands its outcome back to this method, so that outcome passes
            // through the same rules.
            return runLicenseActivationChain(manager, port);
        }

        // Other failures get an offline grace check. The result is returned even when it stays
        // invalid.
        LicenseResult offlineFix = manager.applyOfflineGraceIfEligible(verifyOutcome);
        if (offlineFix.valid()) {
            refreshSeal(manager);
        }
        return CompletableFuture.completedFuture(new LicenseInitResult(offlineFix, manager));
    }

    public void registerPluginGuard(String dashboardPluginId, HttpLicenseManager manager) {
        Objects.requireNonNull(dashboardPluginId, "dashboardPluginId");
        String bbbLicenseKey = BbbLicenseReader.read(plugin);
        String pluginId = plugin.getName().toLowerCase();
        // The seal and the guard are keyed by the lower-cased plugin name, while the cache path
        // uses the dashboard id.
        LicenseSeal.set(pluginId, bbbLicenseKey, manager.currentBearerPrefix(), manager.graceUntilMillis());
        PluginGuard.register(pluginId,
                LicenseCacheLocations.resolveCacheFile(plugin, dashboardPluginId), bbbLicenseKey);
    }

    public LicenseVerifyScheduler startLicenseScheduler(
            LicenseManager manager,
            Consumer<LicenseResult> onPeriodicFailure) {

        Objects.requireNonNull(manager, "manager");
        Objects.requireNonNull(onPeriodicFailure, "onTerminalFailure");

        if (manager instanceof HttpLicenseManager httpManager) {
            // The port is copied once here, so periodic reactivation uses the port known at
            // scheduler start, not later updates to the field.
            int port = lastResolvedLicensePort;
            Consumer<LicenseResult> bootstrapCallback = outcome ->
                    resolveLicenseAfterVerify(httpManager, port, outcome).whenComplete((resolved, ex) -> {
                        if (ex != null) {
                            log().warning("[License] Periodic verify resolution failed: " + ex.getMessage());
                            return;
                        }
                        // Terminal failures are always reported. Non-terminal ones are reported
                        // only after offline grace has lapsed.
                        if (resolved != null && !resolved.licenseResult().valid()
                                && resolved.licenseResult().status().isTerminal()) {
                            onPeriodicFailure.accept(resolved.licenseResult());
                        } else if (resolved != null && !resolved.licenseResult().valid() && !httpManager.isWithinOfflineGrace()) {
                            onPeriodicFailure.accept(resolved.licenseResult());
                        }
                    });
            LicenseVerifyScheduler scheduler = new LicenseVerifyScheduler(
                    manager, LicenseVerifyScheduler.DEFAULT_INTERVAL, bootstrapCallback);
            // After each periodic verify, the seal is refreshed before the guard rechecks it.
            scheduler.setPostVerifyHook(() -> {
                refreshSeal(httpManager);
                PluginGuard.recheck(plugin.getName().toLowerCase());
            });
            scheduler.start();
            return scheduler;
        }
        // Only HttpLicenseManager exposes the bearer, grace and seal data this bootstrap needs.
        throw new IllegalArgumentException("manager must be HttpLicenseManager");
    }

    // ── Port resolution ──────────────────────────────────────────────

    public int resolveServerPort(int serverPortFromConfig) {
        // The precedence is config value, then the port Bukkit reports, then server.properties
        // candidates in order.
        if (isValidPort(serverPortFromConfig)) {
            log().info("[License] Using server_port=" + serverPortFromConfig + " (source=config)");
            return serverPortFromConfig;
        }
        return resolveServerPort();
    }

    public int resolveServerPort() {
        int bukkitPort = plugin.getServer().getPort();
        if (isValidPort(bukkitPort)) {
            log().info("[License] Using server_port=" + bukkitPort + " (source=bukkit)");
            return bukkitPort;
        }

        for (Path path : candidateServerPropertyPaths()) {
            if (!Files.exists(path)) {
                continue;
            }
            String source = propertySourceLabel(path);
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Properties props = new Properties();
                props.load(reader);
                String raw = props.getProperty("server-port");
                // A candidate without server-port is skipped; continue still closes the reader
                // through try-with-resources.
                if (raw == null) {
                    continue;
                }
                // A non-numeric value throws NumberFormatException, which is caught below so the
                // next candidate is tried.
                int port = Integer.parseInt(raw.trim());
                if (isValidPort(port)) {
                    log().info("[License] Using server_port=" + port + " (source=" + source + ")");
                    return port;
                }
            } catch (IOException | NumberFormatException ex) {
                log().log(Level.WARNING,
                        "[License] Could not parse server-port from " + path + ": " + ex.getMessage());
            }
        }

        log().warning("[License] Could not resolve server port (bukkit reported " + bukkitPort
                + "); activation will not run until port is valid (1-65535). If a bearer is cached, "
                + "verify-only boot may still proceed after port retries.");
        // The invalid Bukkit port is returned as is. Callers check isValidPort before activating.
        return bukkitPort;
    }

    // ── Internals ──────────────────────────────────────────────────

    private CompletableFuture<LicenseInitResult> runLicenseActivationChain(HttpLicenseManager manager, int port) {
        // The port is guarded here too, since resolveLicenseAfterVerify can route to this method
        // with an unresolved port.
        if (!isValidPort(port)) {
            LicenseResult pending = LicenseResult.invalid(
                    LicenseStatus.VALIDATION_FAILED, "local:server_port_unresolved");
            return CompletableFuture.completedFuture(new LicenseInitResult(pending, manager));
        }
        log().info("[License] Activating with server_port=" + port);
        return manager.activate(port).thenCompose(activateResult -> {
            // The manager's cached result takes precedence. Only when nothing is cached is the
            // activation error code mapped into a failure status and reason.
            LicenseResult outcome = manager.getCached()
                    .orElseGet(() -> LicenseResult.invalid(
                            LicenseApiErrors.mapToStatus(activateResult.errorCode(), true),
                            LicenseReasons.apiActivate(activateResult.errorCode())));
            return resolveLicenseAfterVerify(manager, port, outcome);
        });
    }

    private void refreshSeal(HttpLicenseManager manager) {
        String pluginId = plugin.getName().toLowerCase();
        LicenseSeal.refreshAfterVerify(pluginId, BbbLicenseReader.read(plugin),
                manager.currentBearerPrefix(), manager.graceUntilMillis());
    }

    private static boolean isValidPort(int port) {
        // The valid range is 1 to 65535, so both 0 and 65536 are rejected.
        return port > 0 && port <= 65535;
    }

    private List<Path> candidateServerPropertyPaths() {
        List<Path> paths = new ArrayList<>();
        // The first candidate is relative to the process working directory.
        paths.add(Path.of("server.properties"));
        try {
            // Any failure reaching the world container just skips that candidate.
            paths.add(plugin.getServer().getWorldContainer().toPath().resolve("server.properties"));
        } catch (Exception ignored) {
        }
        Path dataFolder = plugin.getDataFolder().toPath();
        Path parent = dataFolder.getParent();
        if (parent != null) {
            // Two levels above the data folder is the server root in the usual layout. For
            // example, /srv/plugins/Foo resolves to /srv/server.properties.
            Path grand = parent.getParent();
            if (grand != null) {
                paths.add(grand.resolve("server.properties"));
            }
        }
        return paths;
    }

    private static String propertySourceLabel(Path path) {
        // Produces a short log label, for example "properties:srv/server.properties". A bare
        // relative "server.properties" has no parent and yields "properties:server.properties".
        String name = path.getFileName() != null ? path.getFileName().toString() : "server.properties";
        Path parent = path.getParent();
        if (parent == null) {
            return "properties:" + name;
        }
        Path parentName = parent.getFileName();
        if (parentName != null) {
            return "properties:" + parentName + "/" + name;
        }
        return "properties:" + name;
    }

    private Logger log() {
        return plugin.getLogger();
    }
}
