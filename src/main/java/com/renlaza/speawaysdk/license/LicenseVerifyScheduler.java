package com.renlaza.speawaysdk.license;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Re-verifies a licence on a fixed interval on its own daemon thread (the same class serves Paper
 * and Velocity). Every result, valid or not, goes to the listener; then the post-verify hook runs.
 *
 * <p>The default interval is a setting: the system property {@value #INTERVAL_PROPERTY} (an ISO-8601
 * duration such as {@code PT30M}) replaces {@link #DEFAULT_INTERVAL} where that is passed.</p>
 */
public final class LicenseVerifyScheduler {

    public static final Duration DEFAULT_INTERVAL = Duration.ofMinutes(30);
    public static final String INTERVAL_PROPERTY = "speawaysdk.license.verify-interval";
    private static final Logger LOGGER = Logger.getLogger(LicenseVerifyScheduler.class.getName());

    private final LicenseManager manager;
    private final Duration interval;
    private final Consumer<LicenseResult> listener;
    private volatile Runnable postVerifyHook = () -> { };
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    public LicenseVerifyScheduler(LicenseManager manager, Duration interval, Consumer<LicenseResult> listener) {
        this.manager = Objects.requireNonNull(manager, "manager");
        this.listener = Objects.requireNonNull(listener, "listener");
        Duration chosen = Objects.requireNonNull(interval, "interval");
        String configured = System.getProperty(INTERVAL_PROPERTY);
        if (chosen.equals(DEFAULT_INTERVAL) && configured != null && !configured.isBlank()) {
            chosen = Duration.parse(configured.strip());
        }
        if (chosen.toMillis() < 100) {
            throw new IllegalArgumentException("interval must be at least 100 ms: " + chosen);
        }
        this.interval = chosen;
    }

    public Duration interval() {
        return interval;
    }

    public void setPostVerifyHook(Runnable hook) {
        this.postVerifyHook = hook != null ? hook : () -> { };
    }

    /** The first check runs one interval after start. Starting twice does nothing. */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "license-verify");
            t.setDaemon(true);
            return t;
        });
        long millis = interval.toMillis();
        task = executor.scheduleWithFixedDelay(this::runOnce, millis, millis, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isRunning() {
        return executor != null && !executor.isShutdown();
    }

    public synchronized void stop() {
        if (executor == null) {
            return;
        }
        task.cancel(false);
        executor.shutdownNow();
    }

    private void runOnce() {
        try {
            LicenseResult result = manager.verify().get(interval.toMillis() + 60_000, TimeUnit.MILLISECONDS);
            listener.accept(result);
            postVerifyHook.run();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[License] Periodic verify failed: " + e.getMessage(), e);
        }
    }
}
