package com.renlaza.speawaysdk.assets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Validates PNG dimensions from the IHDR chunk without third-party image libraries.
 */
final class PngDimensionValidator {

    private static final byte[] PNG_SIGNATURE = {
        (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'
    };

    private PngDimensionValidator() {
    }

    record Dimensions(int width, int height) {
    }

    /**
     * Reads PNG width and height from the IHDR chunk.
     *
     * @param pngFile PNG file path
     * @return dimensions, or empty if the file is missing or not a valid PNG
     */
    static Optional<Dimensions> readDimensions(Path pngFile) throws IOException {
        if (!Files.isRegularFile(pngFile)) {
            return Optional.empty();
        }
        byte[] data = Files.readAllBytes(pngFile);
        // 24 bytes cover the 8-byte signature, the IHDR length and type (4 + 4), then width at
        // offset 16 and height at offset 20.
        if (data.length < 24) {
            return Optional.empty();
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return Optional.empty();
            }
        }
        int width = readIntBE(data, 16);
        int height = readIntBE(data, 20);
        // A size with the top bit set reads as negative; it is rejected together with zero.
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }
        return Optional.of(new Dimensions(width, height));
    }

    /**
     * @param pngFile candidate PNG
     * @param log     logger for diagnostics
     * @param context human context for log messages
     * @return true when dimensions are within 256×256
     */
    static boolean fitsScreenOrItem(Path pngFile, Logger log, String context) {
        // Limits are inclusive: 256×256 passes, 257×1 fails.
        return fitsWithin(pngFile, 256, 256, log, context);
    }

    /**
     * Gizmo {@code font.background} is a 1×1 image.
     */
    static boolean fitsGizmoBackground(Path pngFile, Logger log) {
        // Because zero sizes are rejected earlier, only an image of exactly 1×1 passes.
        return fitsWithin(pngFile, 1, 1, log, "font.background");
    }

    /**
     * @param pngFile   candidate PNG
     * @param maxWidth  maximum width in pixels (inclusive)
     * @param maxHeight maximum height in pixels (inclusive)
     * @param log       logger for diagnostics
     * @param context   human context for log messages
     * @return true when dimensions are within {@code maxWidth}×{@code maxHeight}
     */
    private static boolean fitsWithin(Path pngFile, int maxWidth, int maxHeight, Logger log, String context) {
        try {
            Optional<Dimensions> dims = readDimensions(pngFile);
            // Missing, too short and non-PNG files all end up here and count as not fitting.
            if (dims.isEmpty()) {
                log.log(Level.WARNING, "[Assets] Could not read PNG dimensions for " + context + ": " + pngFile);
                return false;
            }
            Dimensions size = dims.get();
            if (size.width() > maxWidth || size.height() > maxHeight) {
                log.log(
                    Level.WARNING,
                    "[Assets] " + context + " PNG " + size.width() + "x" + size.height()
                        + " exceeds max " + maxWidth + "x" + maxHeight + ": " + pngFile
                );
                return false;
            }
            return true;
        } catch (IOException ex) {
            log.log(Level.WARNING, "[Assets] Failed to read PNG for " + context + ": " + pngFile, ex);
            return false;
        }
    }

    private static int readIntBE(byte[] data, int offset) {
        // & 0xFF strips the sign of Java bytes. Example: bytes 00 00 01 00 give 256.
        return ((data[offset] & 0xFF) << 24)
            | ((data[offset + 1] & 0xFF) << 16)
            | ((data[offset + 2] & 0xFF) << 8)
            | (data[offset + 3] & 0xFF);
    }
}
