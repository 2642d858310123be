package com.renlaza.speawaysdk.core;

import com.renlaza.speawaysdk.guard.PluginGuard;
import com.renlaza.speawaysdk.license.LicenseBannerContext;
import com.renlaza.speawaysdk.license.LicenseBannerPrinter;
import com.renlaza.speawaysdk.license.LicenseConfig;
import com.renlaza.speawaysdk.license.LicenseInitResult;
import com.renlaza.speawaysdk.license.LicenseManager;
import com.renlaza.speawaysdk.license.LicenseMetadata;
import com.renlaza.speawaysdk.license.LicenseResult;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;
import com.renlaza.speawaysdk.license.impl.HttpLicenseManager;
import com.renlaza.speawaysdk.license.impl.LicenseBootstrap;
import com.renlaza.speawaysdk.license.impl.LicenseEntry;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base class untuk semua plugin yang dibuat dengan RenlaZa SDK.
 * Menangani lifecycle enable/disable, PluginGuard unregister, dan helper license.
 *
 * <p>Contoh penggunaan sederhana:</p>
 * <pre>{@code
 * public class MyPlugin extends PluginBase {
 *
 *     @Override
 *     protected void onPluginEnable() throws Exception {
 *         getServer().getPluginManager().registerEvents(new MyListener(), this);
 *     }
 *
 *     @Override
 *     protected void onPluginDisable() {
 *         // cleanup
 *     }
 * }
 * }</pre>
 */
public abstract class PluginBase extends JavaPlugin {

    private LicenseVerifyScheduler licenseScheduler;

    /**
     * onEnable and onDisable are final, so subclasses hook in only through onPluginEnable and
     * onPluginDisable. A checked or runtime exception from enable is logged and the plugin
     * disables itself. An Error is not caught here.
     */
    @Override
    public final void onEnable() {
        try {
            onPluginEnable();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Plugin failed to enable: " + e.getMessage(), e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public final void onDisable() {
        if (licenseScheduler != null) {
            licenseScheduler.stop();
        }
        try {
            // The guard is keyed by the lower-cased plugin name, so registration must use the same
            // form or this unregister misses. Throwable is caught so that a guard failure never
            // stops onPluginDisable from running.
            PluginGuard.unregister(getName().toLowerCase());
        } catch (Throwable e) {
            // not registered or skipped — fine
            getLogger().log(Level.FINE,
                    "PluginGuard unregister skipped during disable: " + e);
        }
        try {
            onPluginDisable();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Error during disable: " + e.getMessage(), e);
        }
    }

    /**
     * Dipanggil saat plugin akan diaktifkan. Exception akan di-log dan plugin dimatikan.
     *
     * <p>Untuk license: panggil {@link #buildLicenseConfig} lalu {@link #createLicenseManager}.
     * Untuk format komunitas, override {@link #licenseSuccessTagline()}.</p>
     */
    protected abstract void onPluginEnable() throws Exception;

    /** Dipanggil saat plugin akan dimatikan. */
    protected abstract void onPluginDisable();

    /** Logger yang sudah diprefix dengan nama plugin. */
    public Logger log() {
        return getLogger();
    }

    // ── License helpers ───────────────────────────────────────────────────────

    /**
     * Builds a {@link LicenseConfig} for this plugin.
     */
    protected final LicenseConfig buildLicenseConfig(String apiKey) {
        return bootstrap().buildLicenseConfig(apiKey);
    }

    /**
     * Unlike the other license helpers, this one is not final, so subclasses may supply their own
     * manager.
     */
    protected HttpLicenseManager createLicenseManager(LicenseConfig config) {
        return bootstrap().createLicenseManager(config);
    }

    /**
     * Schedules license initialization once the server is ready.
     *
     * @param apiKey     API key
     * @param serverPort configured port, or {@code <= 0} to auto-detect
     * @param onComplete callback receiving the init result
     */
    protected final void initLicenseWhenReady(
            String apiKey, int serverPort, Consumer<LicenseInitResult> onComplete) {
        // A null callback is rejected here, at the call site, rather than later when the scheduled
        // work completes.
        Objects.requireNonNull(onComplete, "onComplete");
        LicenseEntry.scheduleWhenReady(this, apiKey, serverPort, onComplete);
    }

    /**
     * Deletes this plugin's local license cache file.
     *
     * @param apiKey the API key binding the cache
     */
    protected final void deleteLicenseCacheFile(String apiKey) {
        bootstrap().deleteLicenseCacheFile(apiKey);
    }

    protected final CompletableFuture<LicenseInitResult> initLicense(String apiKey, int serverPort) {
        return bootstrap().initLicense(apiKey, serverPort);
    }

    /**
     * Resolves the effective TCP port for downloads and verification.
     *
     * @param configuredPort value from plugin config ({@code server_port}-style key), or {@code <= 0}
     */
    protected final int resolveServerPort(int configuredPort) {
        return bootstrap().resolveServerPort(configuredPort);
    }

    /** @see #resolveServerPort(int) */
    protected final int resolveServerPort() {
        return bootstrap().resolveServerPort();
    }

    /**
     * Starts periodic license verification.
     *
     * @return the scheduler, stopped when this plugin disables
     */
    protected final LicenseVerifyScheduler startLicenseScheduler(
            LicenseManager baseManager, Consumer<LicenseResult> listener) {
        return licenseScheduler = bootstrap().startLicenseScheduler(baseManager, listener);
    }

    protected final void logLicenseFailure(LicenseResult result) {
        Objects.requireNonNull(result, "result");
        Logger logger = log();
        String reason = result.reason();
        logger.severe("[License] " + result.status()
                + (reason != null && !reason.isBlank() ? ": " + reason : ""));
        int resolvedPort = bootstrap().lastResolvedLicensePort();
        // Zero or negative ports are not logged.
        if (resolvedPort > 0) {
            logger.severe("[License] Last resolved server_port=" + resolvedPort);
        }
        // Guidance lines come from the status and may use the reason. Each is logged as its own
        // SEVERE line with the same prefix.
        for (String line : result.status().userGuidance(reason)) {
            logger.severe("[License] " + line);
        }
    }

    // ── License success banner ────────────────────────────────────────────────

    /**
     * Optional tagline under the good news box on a valid license.
     * Community/open-source builds can override, e.g.
     * "Thanks, the community enjoys your work."
     */
    protected String licenseSuccessTagline() {
        return "Your key has been verified.";
    }

    /**
     * Renders the framed "license verified" banner for a valid {@link LicenseResult}.
     * Subclasses can override {@link #licenseSuccessTagline()} for community branding.
     *
     * <p>Skips output silently when {@link LicenseResult#valid()} is {@code false}.
     */
    protected final void logLicenseSuccess(LicenseResult result) {
        Objects.requireNonNull(result, "result");
        // Invalid results print nothing, so callers can pass any result without checking it first.
        if (!result.valid()) return;

        LicenseMetadata m = result.metadata();
        String channel = m != null ? m.releaseChannel() : null;
        // If the metadata is missing or has no channel, the channel is inferred from the plugin
        // version string.
        if (channel == null || channel.isBlank()) {
            channel = LicenseBannerPrinter.inferChannelFromVersion(getPluginMeta().getVersion());
        }
        String buyer = m != null ? m.buyerName() : null;

        LicenseBannerContext ctx = new LicenseBannerContext(
                getPluginMeta().getName(),
                getPluginMeta().getVersion(),
                channel,
                buyer,
                licenseSuccessTagline());
        LicenseBannerPrinter.print(Bukkit.getConsoleSender(), ctx);
    }

    /**
     * The bootstrap is created on first use and kept afterwards (shared with LicenseEntry). Every
     * license helper therefore shares its state, such as the last resolved port read by
     * logLicenseFailure.
     */
    private LicenseBootstrap bootstrap() {
        return LicenseEntry.bootstrapOf(this);
    }
}
