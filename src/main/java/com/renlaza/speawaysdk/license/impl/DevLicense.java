package com.renlaza.speawaysdk.license.impl;

/** Development tokens: none exist, so no token is ever recognised. */
public final class DevLicense {

    private DevLicense() {
        throw new AssertionError("DevLicense is a static utility");
    }

    public static boolean isDevToken(String activationToken) {
        return false;
    }
}
