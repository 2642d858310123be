/*
 * Holds one licence cache record as plain fields that Gson can fill through the no-argument
 * constructor or that code sets through the full constructor. The getters only read the fields
 * back, so an entry does not change after it is created.
 */
package com.renlaza.speawaysdk.license.impl;

/** The licence cache file's content (Gson). */
public final class LicenseCacheEntry {

    private String tokenHash;
    private String bearerToken;
    /**
     * Expiry and grace end are epoch milliseconds. They stay 0 when Gson reads a file that lacks
     * them.
     */
    private long expiresAtMillis;
    private long graceUntilMillis;
    private String buyerName;
    private String releaseChannel;

    public LicenseCacheEntry() {
    }

    public LicenseCacheEntry(String tokenHash, String bearerToken, long expiresAtMillis,
                             long graceUntilMillis, String buyerName, String releaseChannel) {
        this.tokenHash = tokenHash;
        this.bearerToken = bearerToken;
        this.expiresAtMillis = expiresAtMillis;
        this.graceUntilMillis = graceUntilMillis;
        this.buyerName = buyerName;
        this.releaseChannel = releaseChannel;
    }

    public String getTokenHash() { return tokenHash; }
    public String getBearerToken() { return bearerToken; }
    public long getExpiresAtMillis() { return expiresAtMillis; }
    public long getGraceUntilMillis() { return graceUntilMillis; }
    public String getBuyerName() { return buyerName; }
    public String getReleaseChannel() { return releaseChannel; }
}
