/*
 * Seals and reopens licence cache text. Encrypt and decrypt derive the AES key the same way
 * through cipher, so a cache written under one licence key cannot be read after the key changes,
 * and the GCM tag catches any tampering.
 */
package com.renlaza.speawaysdk.license.impl;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence cache with the licence key: a magic header, a random 12-byte IV, then
 * AES-256-GCM of the UTF-8 text with the SHA-256 of the key as AES key.
 */
public final class LicenseCacheCodec {

    /**
     * Five-byte header that isEncrypted checks to tell sealed data from plain text.
     */
    private static final byte[] MAGIC = {'R', 'L', 'Z', 'C', 1};
    private static final int IV_LENGTH = 12;
    /**
     * GCM appends a 128-bit tag, so any change to the IV or ciphertext makes decryption fail.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private LicenseCacheCodec() {
        throw new AssertionError("LicenseCacheCodec is a static utility");
    }

    public static boolean isEncrypted(byte[] data) {
        // Checks only the magic bytes and that the data is longer than header plus IV. Data of 18
        // to 32 bytes passes this check yet fails decryption, because it cannot hold the 16-byte
        // tag.
        return data != null && data.length > MAGIC.length + IV_LENGTH
                && Arrays.equals(data, 0, MAGIC.length, MAGIC, 0, MAGIC.length);
    }

    public static byte[] encrypt(String json, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call means the same text encrypts to different bytes, and
            // GCM needs the IV never to repeat under one key.
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            return ByteBuffer.allocate(MAGIC.length + IV_LENGTH + sealed.length)
                    .put(MAGIC).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt license cache", e);
        }
    }

    /** Throws IllegalStateException for data that is not ours, was changed, or used another key. */
    public static String decrypt(byte[] data, String key) {
        if (!isEncrypted(data)) {
            throw new IllegalStateException("License cache is not encrypted");
        }
        try {
            byte[] iv = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + IV_LENGTH);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            // Offset and length skip the 17-byte header and IV; a wrong key or altered bytes raise
            // AEADBadTagException, which is wrapped below.
            byte[] plain = cipher.doFinal(data, MAGIC.length + IV_LENGTH, data.length - MAGIC.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt license cache: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
