/*
 * Enumerates licence check outcomes, each flagged terminal or not, and turns a status plus its
 * reason into guidance lines for the admin. The six terminal statuses are the ones for which
 * LicenseApiErrors.shouldReactivateAfterVerifyFailure never returns true. The rest, including
 * NETWORK_ERROR and RATE_LIMITED, stay non-terminal.
 */
package com.renlaza.speawaysdk.license;

import java.util.List;

/** Outcome of a licence check, as the licence API reports it or as the client concludes. */
public enum LicenseStatus {
    ACTIVE(false),
    REVOKED(true),
    ACCOUNT_NOT_LINKED(true),
    LICENSE_INACTIVE(true),
    IP_LIMIT_EXCEEDED(true),
    PLUGIN_ID_MISMATCH(true),
    NOT_FOUND(true),
    /**
     * From here on, every status is non-terminal.
     */
    VALIDATION_FAILED(false),
    RATE_LIMITED(false),
    UNKNOWN(false),
    NETWORK_ERROR(false),
    INVALID_RESPONSE(false);

    private final boolean terminal;

    LicenseStatus(boolean terminal) {
        this.terminal = terminal;
    }

    /** A terminal status drops the cached answer and gets no offline grace. */
    public boolean isTerminal() {
        return terminal;
    }

    /** Lines telling the server admin what to do about this status. */
    public List<String> userGuidance(String reason) {
        // The switch expression has no default, so adding a constant without a guidance case fails
        // compilation.
        return switch (this) {
            case ACTIVE -> List.of();
            case REVOKED -> List.of("This license key was revoked. Contact the seller or support.");
            case ACCOUNT_NOT_LINKED -> List.of("Link your BuiltByBit account in the Renlaza dashboard, then restart.");
            case LICENSE_INACTIVE -> List.of("This license is expired or inactive. Renew it in the dashboard.");
            case IP_LIMIT_EXCEEDED -> List.of("All server slots of this license are in use.",
                    "Free a server slot in the dashboard, then restart.");
            case PLUGIN_ID_MISMATCH -> List.of("This license key belongs to another product.",
                    "Use the bbb_license.key shipped with this plugin's download.");
            case NOT_FOUND -> List.of("The license key was not found.",
                    "Check bbb_license.key (format SP-XXXX-XXXX-XXXX-XXXX) or download the plugin again.");
            // Only this case and UNKNOWN read reason. The exact reason
            // local:server_port_unresolved picks the port message; any other reason, null
            // included, gets the generic one.
            case VALIDATION_FAILED -> "local:server_port_unresolved".equals(reason)
                    ? List.of("The server port could not be resolved. Set server_port in the plugin config.")
                    : List.of("The license request was rejected as invalid. Check the server port and key.");
            case RATE_LIMITED -> List.of("Too many license checks. Wait a few minutes, then restart.");
            case NETWORK_ERROR -> List.of("The license server could not be reached.",
                    "Check the server's outgoing connection and firewall, then restart.");
            case INVALID_RESPONSE -> List.of("The license server's answer could not be trusted.",
                    "Check for a proxy or firewall that changes HTTPS traffic.");
            // For example, reason api:verify:X gives "The license server refused the check
            // (api:verify:X). Try again later."; a null or blank reason drops the parentheses.
            case UNKNOWN -> List.of("The license server refused the check"
                    + (reason != null && !reason.isBlank() ? " (" + reason + ")" : "") + ". Try again later.");
        };
    }
}
