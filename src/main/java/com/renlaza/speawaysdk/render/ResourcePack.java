package com.renlaza.speawaysdk.render;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Texture source for the renderers, keyed by resolved texture id (e.g. {@code minecraft:block/stone}). */
@FunctionalInterface
public interface ResourcePack {

  /**
   * @param textureName resolved texture id
   * @return the texture image, or {@code null} when the pack has none
   */
  @Nullable BufferedImage texture(@NotNull String textureName);
}
