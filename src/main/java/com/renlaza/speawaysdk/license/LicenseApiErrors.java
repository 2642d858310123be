package com.renlaza.speawaysdk.license;

import java.util.Set;

/** Maps licence API error codes to statuses and decides when a failed verify re-activates. */
public final class LicenseApiErrors {

    /**
     * Failures of the bearer itself, after which activating again may help. HttpLicenseManager's
     * check() never reports these (it sends the key on every request and reports the activation
     * codes), so a re-activation never leads to another one.
     */
    private static final Set<String> REACTIVATE_REASONS = Set.of(
            LicenseReasons.apiVerify("TOKEN_EXPIRED"), LicenseReasons.apiVerify("TOKEN_REJECTED"));

    private LicenseApiErrors() {
        throw new AssertionError("LicenseApiErrors is a static utility");
    }

    public static boolean shouldReactivateAfterVerifyFailure(LicenseResult result) {
        return result != null && !result.valid() && !result.status().isTerminal()
                && REACTIVATE_REASONS.contains(result.reason());
    }

    /** The inverse of HttpLicenseManager's activation codes; null or unknown codes give UNKNOWN. */
    public static LicenseStatus mapToStatus(String errorCode, boolean activation) {
        if (errorCode == null) {
            return LicenseStatus.UNKNOWN;
        }
        return switch (errorCode) {
            case "LICENSE_REVOKED" -> LicenseStatus.REVOKED;
            case "ACCOUNT_NOT_LINKED" -> LicenseStatus.ACCOUNT_NOT_LINKED;
            case "LICENSE_INACTIVE" -> LicenseStatus.LICENSE_INACTIVE;
            case "IP_LIMIT_EXCEEDED" -> LicenseStatus.IP_LIMIT_EXCEEDED;
            case "PLUGIN_ID_MISMATCH" -> LicenseStatus.PLUGIN_ID_MISMATCH;
            case "INVALID_TOKEN" -> LicenseStatus.NOT_FOUND;
            case "VALIDATION_FAILED" -> LicenseStatus.VALIDATION_FAILED;
            case "RATE_LIMITED" -> LicenseStatus.RATE_LIMITED;
            case "SERVICE_UNAVAILABLE" -> LicenseStatus.NETWORK_ERROR;
            default -> LicenseStatus.UNKNOWN;
        };
    }
}
