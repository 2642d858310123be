package com.renlaza.speawaysdk.render;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Renders layered item/generated models without applying a synthetic perspective. */
public final class FlatItemRenderer {
  private final ResourcePack pack;

  /**
   * Creates a flat-item renderer backed by a resource pack.
   *
   * @param pack source of layered textures and animation strips
   */
  public FlatItemRenderer(@NotNull ResourcePack pack) {
    this.pack = pack;
  }

  /**
   * Renders item layers in their declared order.
   *
   * @param model model containing {@code layerN} texture bindings
   * @param size square output size in pixels
   * @return rendered image, or {@code null} when no layer texture is available
   */
  public @Nullable BufferedImage render(@NotNull ModelDefinition model, int size) {
    List<BufferedImage> layers = new ArrayList<>();
    // Reads layer0 upward and stops at the first missing binding, up to 16 layers. A bound layer
    // whose image is missing is skipped, but later layers are still read.
    for (int index = 0; index < 16; index++) {
      if (model.textures().get("layer" + index) == null) break;
      String textureName = model.resolveTexture("#layer" + index);
      BufferedImage texture = textureName == null ? null : pack.texture(textureName);
      if (texture != null) layers.add(topFrame(texture));
    }
    if (layers.isEmpty()) return null;
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    // Each layer is stretched to the full size, and nearest-neighbour sampling keeps pixel edges
    // sharp.
    for (BufferedImage layer : layers) graphics.drawImage(layer, 0, 0, size, size, null);
    graphics.dispose();
    return image;
  }

  /**
   * Only a texture taller than it is wide, whose height is an exact multiple of its width, is cut.
   * For example, 16x64 gives its top 16x16 frame; any other texture is returned whole.
   */
  private static @NotNull BufferedImage topFrame(@NotNull BufferedImage texture) {
    int width = texture.getWidth();
    return texture.getHeight() > width && texture.getHeight() % width == 0
            ? texture.getSubimage(0, 0, width, width)
            : texture;
  }
}
