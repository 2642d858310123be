package com.renlaza.speawaysdk.license;

import java.util.Locale;
import java.util.regex.Pattern;

/** Format of the activation key: {@code SP-XXXX-XXXX-XXXX-XXXX} (letters and digits). */
public final class LicenseActivationTokens {

    private static final Pattern KEY = Pattern.compile("^SP(-[A-Z0-9]{4}){4}$");

    private LicenseActivationTokens() {
        throw new AssertionError("LicenseActivationTokens is a static utility");
    }

    /** Trimmed and upper-cased; null stays null. Normalising twice gives the same text. */
    public static String normalize(String token) {
        return token == null ? null : token.strip().toUpperCase(Locale.ROOT);
    }

    public static boolean isValidKey(String token) {
        return token != null && KEY.matcher(normalize(token)).matches();
    }
}
