package com.renlaza.speawaysdk.lang;

import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.Context;
import net.kyori.adventure.text.minimessage.ParsingException;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.ArgumentQueue;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jetbrains.annotations.NotNull;

/**
 * Bridges a {@link ColorSchemeConfig} into a MiniMessage {@link TagResolver}: every
 * name the scheme resolves to a valid hex colour becomes a styling tag in that colour.
 * Names the scheme doesn't know, or whose value isn't a valid hex colour, are not handled.
 */
public final class ColorSchemeResolver implements TagResolver {

    private final ColorSchemeConfig scheme;

    private ColorSchemeResolver(@NotNull ColorSchemeConfig scheme) {
        this.scheme = scheme;
    }

    /** Build a resolver wrapping the given scheme. */
    @NotNull
    public static ColorSchemeResolver of(@NotNull ColorSchemeConfig scheme) {
        return new ColorSchemeResolver(scheme);
    }

    /** Build a resolver over a freshly constructed, default {@link ColorSchemeConfig}. */
    @NotNull
    public static ColorSchemeResolver empty() {
        return new ColorSchemeResolver(new ColorSchemeConfig());
    }

    @Override
    public Tag resolve(@NotNull String name, ArgumentQueue args, Context ctx) throws ParsingException {
        // Returning null for an unknown name or an unparseable hex tells MiniMessage this resolver
        // doesn't handle the tag, so other resolvers or the literal text apply.
        String hex = scheme.resolve(name);
        if (hex == null) return null;
        TextColor color = TextColor.fromHexString(hex);
        if (color == null) return null;
        return Tag.styling(color);
    }

    @Override
    public boolean has(@NotNull String name) {
        // This checks only that the scheme knows the name, not that its value parses as hex, so
        // has can be true while resolve returns null for the same name.
        return scheme.resolve(name) != null;
    }
}
