package com.renlaza.speawaysdk.license;

/** Reason strings of API failures, in the {@code local:...} style of the client's own reasons. */
public final class LicenseReasons {

    private LicenseReasons() {
        throw new AssertionError("LicenseReasons is a static utility");
    }

    public static String apiVerify(String code) {
        return "api:verify:" + code;
    }

    public static String apiActivate(String code) {
        return "api:activate:" + code;
    }
}
