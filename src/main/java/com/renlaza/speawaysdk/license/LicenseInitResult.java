package com.renlaza.speawaysdk.license;

/** The first licence result of a plugin and the manager that produced it. */
public record LicenseInitResult(LicenseResult licenseResult, LicenseManager manager) {
}
