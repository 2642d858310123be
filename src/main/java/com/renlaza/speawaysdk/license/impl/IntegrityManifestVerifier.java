/*
 * Checks that a release JAR's class files match a hash manifest stored inside the JAR, and that
 * the manifest carries a matching HMAC. verify reads the manifest entry and separates its hmac=
 * line from the rest. It rebuilds the expected manifest text by hashing each matching class entry
 * in sorted name order and compares that text byte for byte with the stored one. It then computes
 * HMAC-SHA256 over the stored text with the caller's salt and compares the result with the
 * embedded value. A missing JAR, a missing manifest or an IOException yields false with a logged
 * warning.
 */
package com.renlaza.speawaysdk.license.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verifies a release JAR against its embedded per-class hash manifest and HMAC.
 *
 * <p>HMAC-SHA256 manifest verification is integrity / tamper detection; the salt is
 * passed in by the caller.</p>
 */
public final class IntegrityManifestVerifier {

    private static final Logger LOGGER = Logger.getLogger(IntegrityManifestVerifier.class.getName());

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private IntegrityManifestVerifier() {
        throw new AssertionError("IntegrityManifestVerifier is a static utility");
    }

    /**
     * Verify per-class SHA-256 manifest and detached HMAC.
     *
     * @param jarPath             plugin JAR
     * @param manifestEntryName   ZIP entry path of the manifest
     * @param classPrefix         package or class prefix to include
     * @param releaseSalt         HMAC key
     * @return true when manifest is present and all hashes match
     */
    public static boolean verify(Path jarPath,
                                 String manifestEntryName,
                                 String classPrefix,
                                 byte[] releaseSalt) {

        // isRegularFile is false for directories and for paths that do not exist, so both end
        // here.
        if (jarPath == null || !Files.isRegularFile(jarPath)) {
            LOGGER.warning("[Integrity] JAR path missing: " + jarPath);
            return false;
        }

        try (JarFile jar = new JarFile(jarPath.toFile())) {

            ZipEntry manifestEntry = jar.getEntry(manifestEntryName);
            if (manifestEntry == null) {
                LOGGER.warning("[Integrity] Manifest missing in release JAR: " + manifestEntryName);
                return false;
            }

            byte[] manifestBytes;
            try (InputStream in = jar.getInputStream(manifestEntry)) {
                manifestBytes = in.readAllBytes();
            }

            // Parsing and stripping both work from the same raw bytes, so the hmac line can sit
            // anywhere in the manifest.
            byte[] embeddedHmac = parseEmbeddedHmac(manifestBytes);
            byte[] manifestWithoutHmac = stripHmacLine(manifestBytes);

            // The stored manifest must list exactly the class entries under the prefix, sorted,
            // one "name=lowercasehex" line each, for example "a/B.class=" followed by 64 hex
            // digits.
            byte[] expectedHashes = computeClassHashManifest(jar, classPrefix, manifestEntryName);
            if (!constantTimeEquals(manifestWithoutHmac, expectedHashes)) {
                LOGGER.warning("[Integrity] Class hash manifest mismatch");
                return false;
            }

            // At this point the stripped manifest equals the recomputed hashes, so the MAC covers
            // exactly the verified class list.
            byte[] expectedMac = hmacSha256(manifestWithoutHmac, releaseSalt);
            // With no hmac line, embeddedHmac is empty, and its length 0 against the 32-byte MAC
            // fails the comparison.
            return constantTimeEquals(embeddedHmac, expectedMac);
        } catch (IOException e) {
            LOGGER.warning("[Integrity] Verification IO failure: " + e.getMessage());
            return false;
        }
    }

    /** Default build salt for the current release tree. */
    public static byte[] defaultBuildSalt() {
        // getBytes builds a new array on each call, so callers may modify the returned array
        // without affecting later calls.
        return "renlaza-release-salt-v1".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The exclusion only matters when the manifest's own name ends in .class and starts with the
     * prefix. Without it, the manifest would have to contain its own hash.
     */
    private static byte[] computeClassHashManifest(JarFile jar, String classPrefix, String excludedEntry) throws IOException {
        StringBuilder sb = new StringBuilder();
        jar.stream()
                .map(ZipEntry::getName)
                .filter(name -> name.startsWith(classPrefix) && name.endsWith(".class"))
                .filter(name -> !name.equals(excludedEntry))
                .sorted()
                .forEach(name -> {
                    // The checked IOException cannot leave the lambda, so it is rethrown unchecked
                    // and aborts the whole stream.
                    try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                        byte[] bytes = in.readAllBytes();
                        byte[] digest = sha256(bytes);
                        sb.append(name)
                                .append('=')
                                .append(HexFormat.of().formatHex(digest))
                                .append('\n');
                    } catch (IOException e) {
                        throw new IllegalStateException("Failed to hash " + name, e);
                    }
                });
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] parseEmbeddedHmac(byte[] manifestBytes) {
        String text = new String(manifestBytes, StandardCharsets.UTF_8);
        // split without a limit drops trailing empty lines. The first line starting with hmac=
        // wins, and parseHex throws IllegalArgumentException on odd-length or non-hex text.
        for (String line : text.split("\n")) {
            if (line.startsWith("hmac=")) {
                return HexFormat.of().parseHex(line.substring("hmac=".length()).trim());
            }
        }
        return new byte[0];
    }

    private static byte[] stripHmacLine(byte[] manifestBytes) {
        String text = new String(manifestBytes, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // With limit -1 the trailing segments are kept, and every kept segment gets a newline
        // appended. For example, "a=1\nhmac=ff" splits into ["a=1","hmac=ff"] and becomes "a=1\n".
        for (String line : text.split("\n", -1)) {
            if (!line.startsWith("hmac=")) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] hmacSha256(byte[] payload, byte[] salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // SecretKeySpec rejects a null or empty key. The broad catch turns that, like a
            // missing algorithm, into IllegalStateException.
            mac.init(new SecretKeySpec(salt, "HmacSHA256"));
            return mac.doFinal(payload);
        } catch (Exception e) {
            throw new IllegalStateException("HMAC failure", e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /** Uses a constant-time byte comparison for integrity checks. */
    private static boolean constantTimeEquals(byte[] a, byte[] b) {
        // Only a length difference returns early. Equal-length inputs always scan every byte.
        if (a.length != b.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < a.length; i++) {
            // OR-ing each XOR keeps any differing bit, so a mismatch at any position leaves diff
            // nonzero without branching.
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }
}
