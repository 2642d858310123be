package com.renlaza.speawaysdk.lang;

import java.util.Locale;
import java.util.Map;

import de.exlll.configlib.Configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A YAML colour scheme: a {@code colors} map of colour name to {@code #rrggbb}, loaded with
 * ConfigLib. Feed it to {@link Palette#install(ColorSchemeConfig)} or wrap it in a
 * {@link ColorSchemeResolver}.
 *
 * <pre>
 * colors:
 *   primary: '#55aaff'
 *   brand-to: '#0055ff'
 * </pre>
 */
@Configuration
public final class ColorSchemeConfig {

    /** Non-final so ConfigLib can replace it; a fresh scheme carries the palette's defaults. */
    private Map<String, String> colors;

    /** No-arg constructor required by ConfigLib. */
    public ColorSchemeConfig() {
        this.colors = Palette.defaults();
    }

    @NotNull
    public Map<String, String> getColors() {
        return colors == null ? Map.of() : colors;
    }

    /**
     * @return the trimmed value for a colour name, matched ignoring case, or {@code null} when the
     * scheme has no non-blank value for it.
     */
    @Nullable
    public String resolve(@Nullable String name) {
        if (name == null) return null;
        String value = getColors().get(name.toLowerCase(Locale.ROOT));
        if (value == null) {
            for (Map.Entry<String, String> e : getColors().entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) value = e.getValue();
            }
        }
        return value == null || value.isBlank() ? null : value.trim();
    }
}
