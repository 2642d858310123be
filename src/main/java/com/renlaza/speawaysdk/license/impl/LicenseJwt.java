/*
 * Verifies compact JWS licence answers and parses the PEM public keys they are checked with.
 * verify splits the token into header, payload and signature. It picks the JCA algorithm from the
 * header's alg and checks the signature over the first two parts, then reads exp and license from
 * the payload. parsePublicKey tries Ed25519 and then RSA on the same DER bytes.
 */
package com.renlaza.speawaysdk.license.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** Compact JWS licence answers: signature (EdDSA or RS256) and expiry are checked. */
public final class LicenseJwt {

    private LicenseJwt() {
        throw new AssertionError("LicenseJwt is a static utility");
    }

    /** The {@code license} claim and the expiry ({@code exp}) of a verified answer. */
    public record Claims(JsonObject license, long expiresAtMillis) {
    }

    /** Throws SecurityException for a bad format, algorithm, signature or expiry. */
    public static Claims verify(String jwt, PublicKey key, long nowMillis) {
        if (jwt == null || key == null) {
            throw new SecurityException("missing token or key");
        }
        // strip drops surrounding whitespace, such as a trailing newline from an HTTP body. split
        // discards trailing empty strings, so "a.b." yields two parts and is rejected as
        // malformed.
        String[] parts = jwt.strip().split("\\.");
        if (parts.length != 3) {
            throw new SecurityException("malformed token");
        }
        try {
            JsonObject header = json(parts[0]);
            String alg = header.has("alg") ? header.get("alg").getAsString() : "";
            Signature signature = Signature.getInstance(switch (alg) {
                case "EdDSA" -> "Ed25519";
                case "RS256" -> "SHA256withRSA";
                default -> throw new SecurityException("unsupported algorithm " + alg);
            });
            signature.initVerify(key);
            // The signed input is the two base64url parts exactly as received, not their decoded
            // JSON, so re-encoding the header would break the check.
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                throw new SecurityException("bad signature");
            }
            JsonObject payload = json(parts[1]);
            if (!payload.has("exp") || !payload.has("license") || !payload.get("license").isJsonObject()) {
                throw new SecurityException("missing claims");
            }
            // exp is in seconds, so exp 120 becomes 120000 ms. With nowMillis also at 120000, the
            // token already counts as expired.
            long expiresAt = payload.get("exp").getAsLong() * 1000L;
            if (expiresAt <= nowMillis) {
                throw new SecurityException("token expired");
            }
            return new Claims(payload.getAsJsonObject("license"), expiresAt);
        } catch (GeneralSecurityException | IllegalArgumentException | IllegalStateException e) {
            throw new SecurityException("invalid token: " + e.getMessage(), e);
        }
    }

    /** An X.509 (SPKI) PEM public key, Ed25519 or RSA. */
    public static PublicKey parsePublicKey(String pem) {
        // Removes the BEGIN and END marker lines and every whitespace character, so only the
        // base64 body is left to decode.
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(base64);
        for (String algorithm : new String[] {"Ed25519", "RSA"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
            } catch (GeneralSecurityException ignored) {
                // try the next algorithm
            }
        }
        throw new SecurityException("unsupported public key");
    }

    private static JsonObject json(String part) {
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
