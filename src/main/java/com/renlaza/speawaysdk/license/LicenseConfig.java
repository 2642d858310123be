package com.renlaza.speawaysdk.license;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Objects;

/**
 * Settings of one licence check: the activation key, the dashboard product id, the cache file,
 * the HTTP timeout and the verify URL.
 *
 * <p>The verify URL is a setting: the system property {@value #VERIFY_URL_PROPERTY}, so runs can
 * point it at a server on this machine.</p>
 */
public record LicenseConfig(
        String activationToken,
        String pluginId,
        Path cacheFile,
        Duration httpTimeout,
        String verifyUrl) {

    public static final String VERIFY_URL_PROPERTY = "speawaysdk.license.url";
    public static final String DEFAULT_VERIFY_URL = "https://license.invalid/api/v1/verify";
    public static final Duration DEFAULT_HTTP_TIMEOUT = Duration.ofSeconds(10);

    public LicenseConfig {
        Objects.requireNonNull(activationToken, "activationToken");
        Objects.requireNonNull(pluginId, "pluginId");
        Objects.requireNonNull(cacheFile, "cacheFile");
        if (httpTimeout == null) {
            httpTimeout = DEFAULT_HTTP_TIMEOUT;
        }
        if (verifyUrl == null || verifyUrl.isBlank()) {
            verifyUrl = DEFAULT_VERIFY_URL;
        }
    }

    public static LicenseConfig of(String activationToken, String pluginId, Path cacheFile) {
        return new LicenseConfig(activationToken, pluginId, cacheFile, DEFAULT_HTTP_TIMEOUT,
                System.getProperty(VERIFY_URL_PROPERTY));
    }
}
