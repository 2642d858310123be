/*
 * Draws a model's cuboid elements as a square isometric image. collectFaces turns each face with a
 * loaded texture into four rotated, projected corners, a cropped and shaded texture and an average
 * depth. render then fits all corners into the output with a margin and sorts faces by depth.
 * paintFace maps each texture onto its quad through an affine transform clipped to the corner
 * polygon. Only the resource pack is kept between calls, so each render builds its faces afresh.
 */
package com.renlaza.speawaysdk.render;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Renders a model's textured cuboid elements with a fixed isometric camera. */
public final class BlockModelRenderer {
  /**
   * Tilt about the X axis, applied in rotate after the Y turn.
   */
  private static final double ROT_X = Math.toRadians(30.0);
  /**
   * Turn about the vertical Y axis, applied first.
   */
  private static final double ROT_Y = Math.toRadians(225.0);
  private final ResourcePack pack;

  /**
   * Creates a block-model renderer backed by a resource pack.
   *
   * @param pack source of the textures referenced by model faces
   */
  public BlockModelRenderer(@NotNull ResourcePack pack) {
    this.pack = pack;
  }

  /**
   * Renders a three-dimensional block or cubic element.
   *
   * @param model model to render
   * @param size square output size in pixels
   * @return rendered image, or {@code null} when no textured faces are available
   */
  public @Nullable BufferedImage render(@NotNull ModelDefinition model, int size) {
    List<ProjectedFace> faces = new ArrayList<>();
    for (ModelDefinition.Element element : model.elements()) collectFaces(model, element, faces);
    // Faces whose texture cannot be loaded are dropped in collectFaces, so a model with none left
    // yields null here.
    if (faces.isEmpty()) return null;
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (ProjectedFace face : faces)
      for (double[] point : face.screen) { minX = Math.min(minX, point[0]); maxX = Math.max(maxX, point[0]); minY = Math.min(minY, point[1]); maxY = Math.max(maxY, point[1]); }
    // The larger extent sets one uniform scale so proportions are kept; with size 64 the margin is
    // 3.84 px and the usable span 56.32 px, so an extent of 25 model units gives a scale of
    // 2.2528.
    double margin = size * 0.06, scale = (size - margin * 2) / Math.max(maxX - minX, maxY - minY);
    // Space left on the narrower axis is split evenly: an extent of 20 at that scale covers 45.056
    // px, leaving 11.264 px, so 5.632 px goes on each side.
    double offsetX = margin - minX * scale + (size - margin * 2 - (maxX - minX) * scale) / 2.0;
    double offsetY = margin - minY * scale + (size - margin * 2 - (maxY - minY) * scale) / 2.0;
    // Painter's algorithm: draw faces back to front
    faces.sort((a, b) -> Double.compare(a.depth, b.depth));
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    for (ProjectedFace face : faces) paintFace(graphics, face, scale, offsetX, offsetY);
    graphics.dispose();
    return image;
  }

  private void collectFaces(ModelDefinition model, ModelDefinition.Element element, List<ProjectedFace> faces) {
    double[] from = element.from(); double[] to = element.to();
    for (Map.Entry<ModelDefinition.Face, ModelDefinition.FaceData> entry : element.faces().entrySet()) {
      ModelDefinition.FaceData data = entry.getValue();
      String textureName = model.resolveTexture(data.texture());
      BufferedImage texture = textureName == null ? null : pack.texture(textureName);
      if (texture == null) continue;
      double[][] corners = cornerModel(entry.getKey(), from, to);
      double[][] projected = new double[4][]; double depth = 0;
      // Screen y is the negated rotated y because image rows grow downward; depth sums the four
      // rotated z values and is averaged below.
      for (int i = 0; i < 4; i++) { double[] p = rotate(corners[i][0], corners[i][1], corners[i][2]); projected[i] = new double[] { p[0], -p[1] }; depth += p[2]; }
      BufferedImage source = subregion(texture, data.uv());
      BufferedImage lit = shade(source, brightness(entry.getKey()));
      faces.add(new ProjectedFace(projected, lit, depth / 4.0));
    }
  }

  private void paintFace(Graphics2D graphics, ProjectedFace face, double scale, double offsetX, double offsetY) {
    double[] a = px(face.screen[0], scale, offsetX, offsetY), b = px(face.screen[1], scale, offsetX, offsetY), c = px(face.screen[2], scale, offsetX, offsetY), d = px(face.screen[3], scale, offsetX, offsetY);
    // A zero-sized texture would divide by zero in the transform, so the face is skipped.
    int width = face.texture.getWidth(), height = face.texture.getHeight(); if (width == 0 || height == 0) return;
    // Texture pixel (0,0) goes to corner a, (width,0) to b and (0,height) to d, so the quad is
    // treated as a parallelogram and c only shapes the clip.
    AffineTransform transform = new AffineTransform((b[0]-a[0])/width, (b[1]-a[1])/width, (d[0]-a[0])/height, (d[1]-a[1])/height, a[0], a[1]);
    Polygon clip = new Polygon(); clip.addPoint((int) Math.round(a[0]), (int) Math.round(a[1])); clip.addPoint((int) Math.round(b[0]), (int) Math.round(b[1])); clip.addPoint((int) Math.round(c[0]), (int) Math.round(c[1])); clip.addPoint((int) Math.round(d[0]), (int) Math.round(d[1]));
    Shape previous = graphics.getClip(); graphics.setClip(clip); graphics.drawImage(face.texture, transform, null); graphics.setClip(previous);
  }

  private static double[] px(double[] p, double scale, double ox, double oy) { return new double[] { p[0] * scale + ox, p[1] * scale + oy }; }

  /**
   * Corners run a, b, c, d around the face, with a to b along the texture's u direction and a to d
   * along v, as paintFace expects.
   */
  private static double[][] cornerModel(@NotNull ModelDefinition.Face face, double[] f, double[] t) {
    return switch (face) {
      case UP -> new double[][] { { f[0], t[1], f[2] }, { t[0], t[1], f[2] }, { t[0], t[1], t[2] }, { f[0], t[1], t[2] } };
      case DOWN -> new double[][] { { f[0], f[1], t[2] }, { t[0], f[1], t[2] }, { t[0], f[1], f[2] }, { f[0], f[1], f[2] } };
      case NORTH -> new double[][] { { t[0], t[1], f[2] }, { f[0], t[1], f[2] }, { f[0], f[1], f[2] }, { t[0], f[1], f[2] } };
      case SOUTH -> new double[][] { { f[0], t[1], t[2] }, { t[0], t[1], t[2] }, { t[0], f[1], t[2] }, { f[0], f[1], t[2] } };
      case WEST -> new double[][] { { f[0], t[1], f[2] }, { f[0], t[1], t[2] }, { f[0], f[1], t[2] }, { f[0], f[1], f[2] } };
      case EAST -> new double[][] { { t[0], t[1], t[2] }, { t[0], t[1], f[2] }, { t[0], f[1], f[2] }, { t[0], f[1], t[2] } };
    };
  }

  /**
   * Fixed light levels: top full, bottom half, north and south 0.8, west and east 0.6.
   */
  private static double brightness(@NotNull ModelDefinition.Face face) { return switch (face) { case UP -> 1.0; case DOWN -> 0.5; case NORTH, SOUTH -> 0.8; case WEST, EAST -> 0.6; }; }

  private static double[] rotate(double x, double y, double z) {
    // Subtracting 8 puts the pivot at the centre of the 0..16 block space before both rotations.
    x -= 8; y -= 8; z -= 8; double cy = Math.cos(ROT_Y), sy = Math.sin(ROT_Y);
    double x1 = x * cy + z * sy, z1 = -x * sy + z * cy; double cx = Math.cos(ROT_X), sx = Math.sin(ROT_X);
    return new double[] { x1, y * cx - z1 * sx, y * sx + z1 * cx };
  }

  /**
   * UV values are in 0..16 units scaled to pixels. With a 32 px texture, uv [0,0,16,8] gives x 0,
   * y 0, width 32, height 16. On a vertical animation strip, V is scaled to the first square
   * frame. Reversed UVs are normalised by min and max, so no mirroring is applied.
   */
  private static @NotNull BufferedImage subregion(@NotNull BufferedImage texture, double[] uv) {
    double u0 = uv[0], v0 = uv[1], u1 = uv[2], v1 = uv[3];
    // V uses the smaller side, so on a 16x64 strip one unit is one pixel on both axes, as on a
    // 16x16 texture.
    double ux = texture.getWidth() / 16.0, uy = Math.min(texture.getWidth(), texture.getHeight()) / 16.0;
    int x = (int) Math.round(Math.min(u0, u1) * ux), y = (int) Math.round(Math.min(v0, v1) * uy);
    int right = (int) Math.round(Math.max(u0, u1) * ux), bottom = (int) Math.round(Math.max(v0, v1) * uy);
    int width = Math.max(1, Math.min(texture.getWidth() - x, right - x)), height = Math.max(1, Math.min(texture.getHeight() - y, bottom - y));
    // Vertical animation strips: keep the region inside the first square frame
    if (texture.getHeight() > texture.getWidth() && y + height > texture.getWidth()) height = Math.max(1, texture.getWidth() - y);
    // Start coordinates are clamped into the texture, so a UV starting at 16 still names a real
    // pixel.
    return texture.getSubimage(clamp(x, texture.getWidth()), clamp(y, texture.getHeight()), width, height);
  }

  private static int clamp(int value, int max) { return Math.max(0, Math.min(max - 1, value)); }

  private static @NotNull BufferedImage shade(@NotNull BufferedImage source, double amount) {
    BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < source.getHeight(); y++) for (int x = 0; x < source.getWidth(); x++) {
      // Alpha is kept and each colour channel is multiplied by amount and truncated, so red 200 at
      // 0.6 becomes 120.
      int color = source.getRGB(x, y); int a = color >>> 24 & 0xff, r = (int) ((color >> 16 & 0xff) * amount), g = (int) ((color >> 8 & 0xff) * amount), b = (int) ((color & 0xff) * amount);
      out.setRGB(x, y, a << 24 | r << 16 | g << 8 | b);
    }
    return out;
  }

  /**
   * screen holds the four projected corners in model units before px scales them; depth is the
   * average rotated z used for sorting.
   */
  private record ProjectedFace(double[][] screen, @NotNull BufferedImage texture, double depth) {}
}
