// Stand-in for the Paper API type org.bukkit.Color: an ARGB colour (only the members the project calls).
package org.bukkit;

public final class Color {

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int argb) {
        return new Color(argb);
    }

    /** Opaque colour from 0xRRGGBB; higher bits must be 0. */
    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
        }
        return new Color(0xFF000000 | rgb);
    }

    public int asARGB() {
        return argb;
    }

    public int asRGB() {
        return argb & 0xFFFFFF;
    }

    public int getAlpha() {
        return (argb >>> 24) & 0xFF;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color other && other.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return "Color:[argb0x" + Integer.toHexString(argb).toUpperCase() + "]";
    }
}
