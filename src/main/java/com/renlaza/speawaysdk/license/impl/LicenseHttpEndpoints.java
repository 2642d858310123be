package com.renlaza.speawaysdk.license.impl;

import com.renlaza.speawaysdk.license.LicenseConfig;

/** Where and how the licence API is called. */
public final class LicenseHttpEndpoints {

    private LicenseHttpEndpoints() {
        throw new AssertionError("LicenseHttpEndpoints is a static utility");
    }

    /** Network checks are always on; nothing turns them off. */
    public static boolean networkChecksEnabled() {
        return true;
    }

    public static String verifyUrl(LicenseConfig config) {
        return config.verifyUrl();
    }

    public static String contentTypeHeader() {
        return "Content-Type";
    }

    public static String contentTypeJson() {
        return "application/json";
    }

    /** No public key is embedded, so no licence answer can be trusted as valid. */
    public static String publicKey() {
        return "";
    }
}
