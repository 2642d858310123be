package com.renlaza.speawaysdk.lang;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared Renlaza colour palette for YAML-driven text: the base colour roles used by
 * {@code <primary>}, {@code <good>}, etc. and the three brand-gradient stops used by
 * {@code <brand>}.
 *
 * <pre>{@code
 * Palette.install(colorScheme.getColors());
 * Component c = Palette.mini().deserialize(rawYaml);            // mini already has palette tags
 * }</pre>
 *
 * <h2>Default palette</h2>
 *
 * Any value can be overridden via {@link #install(Map)}. Keys not overridden fall
 * back to these defaults.
 *
 * <pre>
 * primary, accent, text, muted, faint      — base / accent / text / labels
 * good, bad, warn, money, rare             — semantic colours
 * brand-from, brand-mid, brand-to          — brand-gradient stops (3-stop gradient)
 * </pre>
 */
public final class Palette {

    private static final Map<String, String> DEFAULTS = defaults();

    /**
     * install replaces each field whole and never mutates the old objects. The three fields are
     * written one after another, though, not as a single unit.
     */
    private static volatile Map<String, String> colors = DEFAULTS;
    private static volatile TagResolver resolver = resolverFor(DEFAULTS);
    private static volatile MiniMessage mini = miniFor(resolver);

    private Palette() {
        throw new AssertionError("Palette is a static utility");
    }

    @NotNull
    static Map<String, String> defaults() {
        Map<String, String> m = new LinkedHashMap<>();
        // Base + accent + labels.
        m.put("primary", "#ffaa00");
        m.put("accent",  "#ff8833");
        m.put("text",    "#e9e9e9");
        m.put("muted",   "#a0a0a0");
        m.put("faint",   "#4d4d4d");
        // Semantic.
        m.put("good",  "#6be585");
        m.put("bad",   "#ff5555");
        m.put("warn",  "#ffd466");
        m.put("money", "#ffd700");
        m.put("rare",  "#c792ea");
        // Brand-gradient stops — 3 stops.
        m.put("brand-from", "#ffaa00");
        m.put("brand-mid",  "#ff8833");
        m.put("brand-to",   "#ff5500");
        return m;
    }

    /**
     * Install colour overrides. Keys absent from the override map keep their
     * {@link #DEFAULTS}; keys are lower-cased, values trimmed, and entries with a
     * null key or a null/blank value are ignored.
     *
     * @param overrides the {color-name → hex} map
     *                  (or {@code null} to install the defaults as-is).
     */
    public static void install(@Nullable Map<String, String> overrides) {
        Map<String, String> merged = new LinkedHashMap<>(DEFAULTS);
        if (overrides != null) {
            overrides.forEach((k, v) -> {
                if (k == null || v == null || v.isBlank()) return;
                // Keys are lower-cased here and in hex(), so lookups ignore case. Values aren't
                // checked, and one that isn't valid hex simply gets no tag in resolverFor.
                merged.put(k.toLowerCase(Locale.ROOT), v.trim());
            });
        }
        // Map.copyOf takes an immutable snapshot, so later changes to the caller's overrides never
        // reach the live palette and colors() can't be mutated.
        colors = Map.copyOf(merged);
        resolver = resolverFor(colors);
        mini = miniFor(resolver);
    }

    /** Convenience overload accepting an already-parsed {@link ColorSchemeConfig}. */
    public static void install(@Nullable ColorSchemeConfig scheme) {
        install(scheme == null ? null : scheme.getColors());
    }

    /** @return the {@link TagResolver} for the palette's tags. */
    @NotNull
    public static TagResolver tags() {
        return resolver;
    }

    /** @return the MiniMessage instance with the palette's tags installed. */
    @NotNull
    public static MiniMessage mini() {
        return mini;
    }

    /** @return the resolved hex string for a palette key, or {@code null}. */
    @Nullable
    public static String hex(@NotNull String key) {
        return colors.get(key.toLowerCase(Locale.ROOT));
    }

    /** @return the live colour map. Callers must not mutate. */
    @NotNull
    public static Map<String, String> colors() {
        return colors;
    }

    // ── Builders ─────────────────────────────────────────────────────────

    @NotNull
    private static TagResolver resolverFor(@NotNull Map<String, String> colors) {
        TagResolver.Builder b = TagResolver.builder();
        colors.forEach((k, v) -> {
            TextColor c = TextColor.fromHexString(v);
            // Values that don't parse as hex are skipped without error, which leaves that tag
            // unknown to MiniMessage.
            if (c != null) b.tag(k, Tag.styling(c));
        });
        // <brand> opens a gradient over the brand stops; an optional argument is
        // appended to the gradient's arguments.
        String from = colors.getOrDefault("brand-from", "#ffaa00");
        String mid  = colors.getOrDefault("brand-mid",  "");
        String to   = colors.getOrDefault("brand-to",   "#ff5500");
        // With the defaults this gives "#ffaa00:#ff8833:#ff5500". A blank brand-mid drops to the
        // two stops "#ffaa00:#ff5500".
        String brandGradient = mid.isBlank() ? (from + ":" + to) : (from + ":" + mid + ":" + to);
        b.tag("brand", (queue, ctx) -> {
            // Only the first argument is used. For example, <brand:0.5> becomes
            // <gradient:#ffaa00:#ff8833:#ff5500:0.5>, with the number taken as the gradient phase.
            String arg = queue.hasNext() ? ":" + queue.pop().value() : "";
            // The built gradient text is parsed in place of <brand>, as if it had been written
            // inline.
            return Tag.preProcessParsed("<gradient:" + brandGradient + arg + ">");
        });
        return b.build();
    }

    @NotNull
    private static MiniMessage miniFor(@NotNull TagResolver resolver) {
        // The palette resolver is added to MiniMessage's standard tags, so built-in tags keep
        // working alongside the palette ones.
        // <brand> expands to a <gradient:…> tag, so </brand> is turned into </gradient> to close it.
        return MiniMessage.builder()
                .editTags(builder -> builder.resolver(resolver))
                .preProcessor(text -> text.replace("</brand>", "</gradient>"))
                .build();
    }
}
