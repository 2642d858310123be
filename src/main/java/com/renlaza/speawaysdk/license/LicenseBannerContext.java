package com.renlaza.speawaysdk.license;

/** What the licence banner shows. */
public record LicenseBannerContext(
        String productName, String version, String releaseChannel, String buyerName, String tagline) {
}
