package com.renlaza.speawaysdk.render;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block or item model with its parent chain already merged: texture bindings and cuboid
 * elements in model units (0..16).
 *
 * @param textures texture variables ({@code "layer0"}, {@code "side"}) to a texture id or another {@code #variable}
 * @param elements cuboid elements; empty for {@code item/generated} models
 */
public record ModelDefinition(@NotNull Map<String, String> textures, @NotNull List<Element> elements) {

  public ModelDefinition {
    textures = Map.copyOf(textures);
    elements = List.copyOf(elements);
  }

  /**
   * Follows {@code #variable} references through {@link #textures()} until a texture id.
   *
   * @return the texture id, or {@code null} when a variable is unbound or the references loop
   */
  public @Nullable String resolveTexture(@Nullable String reference) {
    String current = reference;
    for (int step = 0; step <= textures.size() && current != null; step++) {
      if (!current.startsWith("#")) return current;
      current = textures.get(current.substring(1));
    }
    return null;
  }

  /** Model face directions. */
  public enum Face { UP, DOWN, NORTH, SOUTH, WEST, EAST }

  /**
   * @param from lower corner (x, y, z)
   * @param to upper corner (x, y, z)
   * @param faces the faces this element draws
   */
  public record Element(double @NotNull [] from, double @NotNull [] to, @NotNull Map<Face, FaceData> faces) {}

  /**
   * @param texture texture reference, usually {@code #variable}
   * @param uv texture region {@code [u0, v0, u1, v1]} in 0..16 units
   */
  public record FaceData(@NotNull String texture, double @NotNull [] uv) {}
}
