/*
 * Builds HttpClient builders whose TLS layer accepts a server only when two checks pass. The JDK
 * default trust store must accept its chain. The base64 SHA-256 of the leaf certificate's public
 * key must also be in the pin set. pinnedClientBuilder wraps the default X509TrustManager in
 * PinningTrustManager inside a fresh SSLContext; the caller adds other options and builds the
 * client.
 */
package com.renlaza.speawaysdk.license.impl;

import java.net.http.HttpClient;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP clients for the licence API: HTTPS servers must present a certificate the JDK trusts whose
 * public key (SHA-256 of the SPKI, base64) is pinned here.
 */
public final class TlsPinnings {

    /** The licence server's SPKI pins. None is known in this build, so no HTTPS server is trusted. */
    private static final Set<String> SPKI_SHA256_PINS = Set.of();

    private TlsPinnings() {
        throw new AssertionError("TlsPinnings is a static utility");
    }

    public static HttpClient.Builder pinnedClientBuilder(Duration connectTimeout) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JDK's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager system = null;
            // If several X509 managers come back, the last one wins. With none, system stays null
            // and every server check fails.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager x509) {
                    system = x509;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {new PinningTrustManager(system)}, null);
            return HttpClient.newBuilder().connectTimeout(connectTimeout).sslContext(context);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up TLS pinning", e);
        }
    }

    private record PinningTrustManager(X509TrustManager system) implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not accepted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (system == null) {
                throw new CertificateException("no system trust store");
            }
            // The chain check runs first, so an untrusted chain fails before its key is compared
            // with the pins.
            system.checkServerTrusted(chain, authType);
            try {
                // chain[0] is the server's own certificate. The pin covers its SPKI encoding, so a
                // renewed certificate with the same key still matches.
                String pin = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(chain[0].getPublicKey().getEncoded()));
                if (!SPKI_SHA256_PINS.contains(pin)) {
                    throw new CertificateException("license server key is not pinned");
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Without a system manager, no issuers are advertised.
            return system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
        }
    }
}
