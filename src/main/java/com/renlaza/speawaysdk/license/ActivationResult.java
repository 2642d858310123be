package com.renlaza.speawaysdk.license;

import java.time.Instant;

/** Outcome of an activation: a bearer token and its expiry, or an error code. */
public record ActivationResult(boolean success, String token, Instant expiresAt, String errorCode) {

    public static ActivationResult success(String token, Instant expiresAt) {
        return new ActivationResult(true, token, expiresAt, null);
    }

    public static ActivationResult failure(String errorCode) {
        return new ActivationResult(false, null, null, errorCode);
    }
}
