/*
 * Collects a position, text lines and a line width, then build() turns them into a hologram with a
 * single fresh page. location() and transform() write the same field, so whichever is called last
 * wins, and build() fails with IllegalStateException if neither was called. Lines keep their call
 * order, and an empty list is not rejected.
 */
package com.renlaza.speawaysdk.hologram;

import com.renlaza.speawaysdk.hologram.api.HologramBillboard;
import com.renlaza.speawaysdk.hologram.content.HologramPageImpl;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Builds an EmbeddedTextHologram: one page of text lines at a location, never saved. A line width
 * of 0 keeps the displays' own width.
 */
public final class EmbeddedTextHologramBuilder {

    private final Plugin plugin;
    private final String id;
    private final List<String> lines = new ArrayList<>();
    private HologramTransform transform;
    private int lineWidth;

    private EmbeddedTextHologramBuilder(@NotNull Plugin plugin, @NotNull String id) {
        this.plugin = plugin;
        this.id = id;
    }

    @NotNull
    public static EmbeddedTextHologramBuilder create(@NotNull Plugin plugin, @NotNull String id) {
        return new EmbeddedTextHologramBuilder(plugin, id);
    }

    /** Places the lines at the location (scale 1, turning to the viewer). */
    @NotNull
    public EmbeddedTextHologramBuilder location(@NotNull Location location) {
        // A world-less Location would leave no world name for the transform, so it is rejected up
        // front.
        if (location.getWorld() == null) {
            throw new IllegalArgumentException("Location has no world");
        }
        this.transform = new HologramTransform(location.getX(), location.getY(), location.getZ(),
                location.getWorld().getName(), location.getYaw(), location.getPitch(), 1f, HologramBillboard.CENTER);
        return this;
    }

    @NotNull
    public EmbeddedTextHologramBuilder transform(@NotNull HologramTransform transform) {
        this.transform = transform;
        return this;
    }

    @NotNull
    public EmbeddedTextHologramBuilder line(@NotNull String content) {
        lines.add(content);
        return this;
    }

    @NotNull
    public EmbeddedTextHologramBuilder lineWidth(int lineWidth) {
        // No range check: a negative width is stored as given.
        this.lineWidth = lineWidth;
        return this;
    }

    @NotNull
    public EmbeddedTextHologram build() {
        if (transform == null) {
            throw new IllegalStateException("Embedded hologram '" + id + "' needs a location");
        }
        // A new page on every build() call, so building twice yields holograms that share no page
        // object.
        HologramPageImpl page = new HologramPageImpl(0);
        for (String line : lines) {
            page.addLine(line);
        }
        // normalizeFacing() runs on every build, including on transforms passed in directly
        // through transform().
        return new EmbeddedTextHologram(plugin, id, page, transform.normalizeFacing(), lineWidth);
    }
}
