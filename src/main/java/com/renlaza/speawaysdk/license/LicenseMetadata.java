package com.renlaza.speawaysdk.license;

/** What a licence answer says about its buyer and release channel; any field may be null. */
public record LicenseMetadata(String buyerName, String releaseChannel, String source) {

    private static final LicenseMetadata EMPTY = new LicenseMetadata(null, null, null);

    public static LicenseMetadata empty() {
        return EMPTY;
    }

    /** This instance's non-null fields win; null fields fall back to {@code older}. */
    public LicenseMetadata merge(LicenseMetadata older) {
        if (older == null) {
            return this;
        }
        return new LicenseMetadata(
                buyerName != null ? buyerName : older.buyerName,
                releaseChannel != null ? releaseChannel : older.releaseChannel,
                source != null ? source : older.source);
    }
}
