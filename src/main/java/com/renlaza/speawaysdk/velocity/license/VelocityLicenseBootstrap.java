/*
 * Drives license startup for a Velocity plugin. It finds the proxy's listening port, builds a
 * license configuration from the packaged key, and either verifies a cached bearer or activates
 * with that port, retrying port resolution on the Velocity scheduler. Every verification result
 * passes through resolveLicenseAfterVerify, which chooses between reactivation, offline grace and
 * failure and refreshes the LicenseSeal on success. lastResolvedLicensePort is shared state: each
 * resolution writes it, the telemetry supplier reads it on every snapshot, and
 * startLicenseScheduler captures it once.
 */
package com.renlaza.speawaysdk.velocity.license;

import com.renlaza.speawaysdk.guard.PluginGuard;
import com.renlaza.speawaysdk.license.LicenseApiErrors;
import com.renlaza.speawaysdk.license.LicenseConfig;
import com.renlaza.speawaysdk.license.LicenseInitResult;
import com.renlaza.speawaysdk.license.LicenseManager;
import com.renlaza.speawaysdk.license.LicenseReasons;
import com.renlaza.speawaysdk.license.LicenseResult;
import com.renlaza.speawaysdk.license.LicenseStatus;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;
import com.renlaza.speawaysdk.license.impl.HttpLicenseManager;
import com.renlaza.speawaysdk.license.impl.LicenseSeal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Velocity runtime adapter for SDK license activation and verification.
 */
public final class VelocityLicenseBootstrap {

    /**
     * Each retry waits LICENSE_PORT_RETRY_MILLIS. Starting at attempt 0, that gives 21 resolution
     * tries over about 5 seconds (20 × 250 ms) before falling back to initLicenseWithoutPort.
     */
    private static final int LICENSE_PORT_MAX_ATTEMPTS = 20;
    private static final long LICENSE_PORT_RETRY_MILLIS = 250L;
    private static final Pattern BIND_PATTERN = Pattern.compile("bind\\s*=\\s*\"[^:\"]*:(\\d+)\"");

    private final VelocityLicenseContext context;
    /**
     * 0 means unresolved. The init and retry paths write this field, and telemetry reads it
     * lazily.
     */
    private int lastResolvedLicensePort;

    public VelocityLicenseBootstrap(final VelocityLicenseContext context) {
        this.context = Objects.requireNonNull(context, "context");
    }

    public int lastResolvedLicensePort() {
        return lastResolvedLicensePort;
    }

    public LicenseConfig buildLicenseConfig(final String dashboardPluginId) {
        Objects.requireNonNull(dashboardPluginId, "pluginId");
        String activationToken = VelocityBbbLicenseReader.read(
                context.classLoader(),
                context.dataDirectory(),
                context.pluginKey(),
                context.logger()
        );
        // Runs each time a config is built, after the key has been read, so a missing key aborts
        // before any file is deleted.
        VelocityLicenseCacheLocations.deleteLegacyCacheIfPresent(
                context.dataDirectory(),
                dashboardPluginId
        );
        return LicenseConfig.of(
                activationToken,
                dashboardPluginId,
                VelocityLicenseCacheLocations.resolveCacheFile(
                        context.dataDirectory(),
                        dashboardPluginId
                )
        );
    }

    public HttpLicenseManager createLicenseManager(final LicenseConfig config) {
        return new HttpLicenseManager(
                config,
                () -> VelocityLicenseTelemetry.snapshot(
                        context.server(),
                        config.pluginId(),
                        context.pluginVersion(),
                        lastResolvedLicensePort,
                        context.logger()
                )
        );
    }

    public void scheduleLicensePortRetry(
            final String dashboardPluginId,
            final int configServerPort,
            final int attempt,
            final Consumer<LicenseInitResult> onComplete) {
        // The port is re-resolved on every attempt, so a velocity.toml that appears or gains a
        // bind during the retry window is picked up. The port is recorded first, even when it is
        // 0.
        int port = resolveBindPort(configServerPort);
        lastResolvedLicensePort = port;
        if (isValidPort(port)) {
            // onComplete is called from a new Velocity scheduler task rather than on the thread
            // that completed the future.
            initLicense(dashboardPluginId, port)
                    .thenAccept(initResult -> runSync(() -> onComplete.accept(initResult)));
            return;
        }
        if (attempt >= LICENSE_PORT_MAX_ATTEMPTS) {
            log().severe("[License] Could not resolve bind port after "
                    + LICENSE_PORT_MAX_ATTEMPTS + " attempts.");
            initLicenseWithoutPort(dashboardPluginId)
                    .thenAccept(initResult -> runSync(() -> onComplete.accept(initResult)));
            return;
        }
        // Retries by scheduling this same method with attempt + 1 after 250 ms, so nothing blocks
        // while waiting.
        context.server().getScheduler()
                .buildTask(
                        context.pluginInstance(),
                        () -> scheduleLicensePortRetry(
                                dashboardPluginId,
                                configServerPort,
                                attempt + 1,
                                onComplete
                        )
                )
                .delay(LICENSE_PORT_RETRY_MILLIS, TimeUnit.MILLISECONDS)
                .schedule();
    }

    public CompletableFuture<LicenseInitResult> initLicense(final String dashboardPluginId,
                                                            final int serverPort) {
        // buildLicenseConfig reads the packaged key and throws IllegalStateException if it is
        // unusable, before any manager is created.
        LicenseConfig config = buildLicenseConfig(dashboardPluginId);
        HttpLicenseManager manager = createLicenseManager(config);
        manager.init(serverPort);
        lastResolvedLicensePort = serverPort;

        // A stored, unexpired bearer is checked with verify first; only when there is none does a
        // fresh activation with the port run.
        if (manager.hasBearerToken() && !manager.isBearerExpired()) {
            return manager.verify().thenCompose(
                    verifyResult -> resolveLicenseAfterVerify(manager, serverPort, verifyResult)
            );
        }
        return runLicenseActivationChain(manager, serverPort);
    }

    public CompletableFuture<LicenseInitResult> initLicenseWithoutPort(final String dashboardPluginId) {
        LicenseConfig config = buildLicenseConfig(dashboardPluginId);
        HttpLicenseManager manager = createLicenseManager(config);
        // Port 0 still lets an existing bearer be verified, but no activation is tried. Without a
        // bearer the result is VALIDATION_FAILED with reason local:server_port_unresolved,
        // completed immediately.
        manager.init(0);
        lastResolvedLicensePort = 0;

        if (manager.hasBearerToken() && !manager.isBearerExpired()) {
            return manager.verify().thenCompose(
                    verifyResult -> resolveLicenseAfterVerify(manager, 0, verifyResult)
            );
        }
        LicenseResult result = LicenseResult.invalid(
                LicenseStatus.VALIDATION_FAILED,
                "local:server_port_unresolved"
        );
        return CompletableFuture.completedFuture(new LicenseInitResult(result, manager));
    }

    public CompletableFuture<LicenseInitResult> resolveLicenseAfterVerify(
            final HttpLicenseManager manager,
            final int serverPort,
            final LicenseResult verifyResult) {
        // Cases are decided in this order: a valid result; a failure that calls for reactivation
        // (activate when the port is valid, otherwise try offline grace and then block); any other
        // failure, which gets offline grace if eligible. The seal is refreshed on every valid
        // outcome.
        if (verifyResult.valid()) {
            refreshSeal(manager);
            return CompletableFuture.completedFuture(
                    new LicenseInitResult(verifyResult, manager)
            );
        }
        if (LicenseApiErrors.shouldReactivateAfterVerifyFailure(verifyResult)) {
            if (!isValidPort(serverPort)) {
                // Activation cannot run without a port, so offline grace is the only way to keep
                // the license valid on this path.
                LicenseResult grace = manager.applyOfflineGraceIfEligible(verifyResult);
                if (grace.valid()) {
                    refreshSeal(manager);
                    return CompletableFuture.completedFuture(
                            new LicenseInitResult(grace, manager)
                    );
                }
                LicenseResult blocked = LicenseResult.invalid(
                        LicenseStatus.VALIDATION_FAILED,
                        "local:server_port_unresolved"
                );
                return CompletableFuture.completedFuture(new LicenseInitResult(blocked, manager));
            }
            log().info("[License] Bearer expired or rejected — re-activating with bbb_license.key");
            return runLicenseActivationChain(manager, serverPort);
        }
        // A failure that does not warrant reactivation may still become valid through offline
        // grace. The possibly unchanged result is returned either way.
        LicenseResult apply = manager.applyOfflineGraceIfEligible(verifyResult);
        if (apply.valid()) {
            refreshSeal(manager);
        }
        return CompletableFuture.completedFuture(new LicenseInitResult(apply, manager));
    }

    public void registerPluginGuard(final String dashboardPluginId, final HttpLicenseManager manager) {
        Objects.requireNonNull(dashboardPluginId, "dashboardPluginId");
        // The key is read again from the JAR rather than taken from a config, so the seal and the
        // guard get what the resource holds now.
        String activationToken = VelocityBbbLicenseReader.read(
                context.classLoader(),
                context.dataDirectory(),
                context.pluginKey(),
                context.logger()
        );
        String pluginKey = context.pluginKey();
        LicenseSeal.set(
                pluginKey,
                activationToken,
                manager.currentBearerPrefix(),
                manager.graceUntilMillis()
        );
        PluginGuard.register(
                pluginKey,
                VelocityLicenseCacheLocations.resolveCacheFile(
                        context.dataDirectory(),
                        dashboardPluginId
                ),
                activationToken
        );
    }

    public LicenseVerifyScheduler startLicenseScheduler(
            final LicenseManager licenseManager,
            final Consumer<LicenseResult> onTerminalFailure) {
        Objects.requireNonNull(licenseManager, "manager");
        Objects.requireNonNull(onTerminalFailure, "onTerminalFailure");
        // Only HttpLicenseManager is accepted, because the offline-grace and bearer calls below
        // are made on that type.
        if (!(licenseManager instanceof HttpLicenseManager manager)) {
            throw new IllegalArgumentException("manager must be HttpLicenseManager");
        }
        // Captured once, so a port resolved later does not change the port used by periodic
        // reactivation. If it is 0, a reactivation-worthy failure can only be rescued by offline
        // grace.
        int port = lastResolvedLicensePort;
        Consumer<LicenseResult> periodicHandler = verifyResult ->
                resolveLicenseAfterVerify(manager, port, verifyResult).whenComplete((
                        initOrNull, error) -> {
                    if (error != null) {
                        log().warning("[License] Periodic verify resolution failed: "
                                + error.getMessage());
                        return;
                    }
                    // Terminal statuses are reported immediately. Other invalid results are
                    // reported only once the manager is outside offline grace, so a failed verify
                    // within grace does not end the license.
                    if (initOrNull != null
                            && !initOrNull.licenseResult().valid()
                            && initOrNull.licenseResult().status().isTerminal()) {
                        onTerminalFailure.accept(initOrNull.licenseResult());
                    } else if (initOrNull != null
                            && !initOrNull.licenseResult().valid()
                            && !manager.isWithinOfflineGrace()) {
                        onTerminalFailure.accept(initOrNull.licenseResult());
                    }
                });
        LicenseVerifyScheduler scheduler = new LicenseVerifyScheduler(
                licenseManager,
                LicenseVerifyScheduler.DEFAULT_INTERVAL,
                periodicHandler
        );
        // After each verify run, the seal is refreshed and PluginGuard rechecks this plugin key.
        scheduler.setPostVerifyHook(
                () -> {
                    refreshSeal(manager);
                    PluginGuard.recheck(context.pluginKey());
                }
        );
        scheduler.start();
        return scheduler;
    }

    public int resolveBindPort(final int configPort) {
        // A config port in 1–65535 wins outright; only 0 or an out-of-range value triggers the
        // velocity.toml search.
        if (isValidPort(configPort)) {
            log().info("[License] Using server_port=" + configPort + " (source=config)");
            return configPort;
        }
        for (Path candidate : candidateVelocityTomlPaths()) {
            if (!Files.isRegularFile(candidate)) {
                continue;
            }
            try {
                String content = Files.readString(candidate, StandardCharsets.UTF_8);
                Matcher matcher = BIND_PATTERN.matcher(content);
                if (!matcher.find()) {
                    continue;
                }
                // parseInt overflows on very long digit runs; the resulting NumberFormatException
                // is caught below and the next candidate is tried. A parsed value outside the port
                // range is also skipped.
                int port = Integer.parseInt(matcher.group(1));
                if (isValidPort(port)) {
                    log().info("[License] Using server_port=" + port
                            + " (source=velocity.toml)");
                    return port;
                }
            } catch (IOException | NumberFormatException e) {
                log().log(Level.WARNING, "[License] Could not parse bind from " + candidate
                        + ": " + e.getMessage());
            }
        }
        log().warning("[License] Could not resolve Velocity bind port; activation may fail until port is valid.");
        // 0 is the unresolved sentinel that callers test with isValidPort.
        return 0;
    }

    private CompletableFuture<LicenseInitResult> runLicenseActivationChain(
            final HttpLicenseManager manager,
            final int serverPort) {
        if (!isValidPort(serverPort)) {
            LicenseResult blocked = LicenseResult.invalid(
                    LicenseStatus.VALIDATION_FAILED,
                    "local:server_port_unresolved"
            );
            return CompletableFuture.completedFuture(new LicenseInitResult(blocked, manager));
        }
        log().info("[License] Activating with server_port=" + serverPort);
        return manager.activate(serverPort)
                .thenCompose(activateResult -> {
                    // The cached result after activation is treated as a verify result, so grace,
                    // reactivation and sealing follow the same rules. With no cache, the
                    // activation error code is mapped to a status and reason.
                    LicenseResult followUp = manager.getCached().orElseGet(
                            () -> LicenseResult.invalid(
                                    LicenseApiErrors.mapToStatus(activateResult.errorCode(), true),
                                    LicenseReasons.apiActivate(activateResult.errorCode())
                            )
                    );
                    return resolveLicenseAfterVerify(manager, serverPort, followUp);
                });
    }

    private void refreshSeal(final HttpLicenseManager manager) {
        String pluginKey = context.pluginKey();
        // The key is re-read from the JAR on each refresh, so this throws IllegalStateException if
        // the resource has become unusable.
        LicenseSeal.refreshAfterVerify(
                pluginKey,
                VelocityBbbLicenseReader.read(
                        context.classLoader(),
                        context.dataDirectory(),
                        pluginKey,
                        context.logger()
                ),
                manager.currentBearerPrefix(),
                manager.graceUntilMillis()
        );
    }

    private void runSync(final Runnable runnable) {
        context.server().getScheduler().buildTask(context.pluginInstance(), runnable).schedule();
    }

    private List<Path> candidateVelocityTomlPaths() {
        List<Path> paths = new ArrayList<>();
        // The velocity.toml in the working directory is checked first, then the one derived from
        // the cache path.
        paths.add(Path.of("velocity.toml"));
        // The cache file sits in plugins/<id>/, so three levels above it is the proxy root directory.
        Path pluginDir = VelocityLicenseCacheLocations.resolveCacheFile(
                context.dataDirectory(),
                "x"
        ).toAbsolutePath().getParent().getParent().getParent();
        if (pluginDir != null) {
            paths.add(pluginDir.resolve("velocity.toml"));
        }
        return paths;
    }

    private static boolean isValidPort(final int port) {
        // 0 is excluded because it marks an unresolved port throughout this class.
        return port > 0 && port <= 65535;
    }

    private Logger log() {
        return context.logger();
    }
}
