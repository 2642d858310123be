/*
 * Immutable outcome of a licence check, built through factories that give valid results the ACTIVE
 * status with non-null metadata and leave invalid ones without metadata or source.
 */
package com.renlaza.speawaysdk.license;

import java.util.Objects;

/** Result of one licence check. {@code source} names where a valid answer came from. */
public record LicenseResult(
        boolean valid, LicenseStatus status, String reason, LicenseMetadata metadata, String source) {

    public LicenseResult {
        // Every result needs a status; reason, metadata and source may be null.
        Objects.requireNonNull(status, "status");
    }

    public static LicenseResult invalid(LicenseStatus status, String reason) {
        return new LicenseResult(false, status, reason, null, null);
    }

    public static LicenseResult networkError() {
        // The local: prefix separates client-side reasons from the api:verify: and api:activate:
        // reasons built by LicenseReasons.
        return invalid(LicenseStatus.NETWORK_ERROR, "local:network_unreachable");
    }

    public static LicenseResult active(String source) {
        return active(source, LicenseMetadata.empty());
    }

    public static LicenseResult active(String source, LicenseMetadata metadata) {
        return new LicenseResult(true, LicenseStatus.ACTIVE, null,
                metadata != null ? metadata : LicenseMetadata.empty(), source);
    }
}
