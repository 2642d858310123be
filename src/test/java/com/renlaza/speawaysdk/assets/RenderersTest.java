/*
 * Renders a stone cube and a flat item from in-memory textures passed as a ResourcePack lookup.
 * The checks cover output size, transparent corners, face shading, sampling only the first frame
 * of an animation strip by UV, and a null result when texture references loop.
 */
package com.renlaza.speawaysdk.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.render.BlockModelRenderer;
import com.renlaza.speawaysdk.render.FlatItemRenderer;
import com.renlaza.speawaysdk.render.ModelDefinition;
import com.renlaza.speawaysdk.render.ModelDefinition.Element;
import com.renlaza.speawaysdk.render.ModelDefinition.Face;
import com.renlaza.speawaysdk.render.ModelDefinition.FaceData;
import com.renlaza.speawaysdk.render.ResourcePack;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RenderersTest {

    /**
     * Fills every pixel of a new ARGB image with one colour.
     */
    private static BufferedImage solid(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    @Test
    void modelsAndTexturesFromTheCallerRenderIconsOfTheAskedSize() {
        // Map::get serves as the lookup, so unknown texture ids yield null.
        ResourcePack pack = Map.of(
                "minecraft:block/stone", solid(16, 16, 0xFF808080),
                "demo:item/ruby", solid(16, 64, 0xFFCC0000))::get;
        Map<Face, FaceData> faces = new EnumMap<>(Face.class);
        for (Face face : Face.values()) {
            faces.put(face, new FaceData("#all", new double[] {0, 0, 16, 16}));
        }
        // "all" resolves through "#side" to the stone texture, so the renderer must follow
        // references two steps deep.
        ModelDefinition cube = new ModelDefinition(Map.of("all", "#side", "side", "minecraft:block/stone"),
                List.of(new Element(new double[] {0, 0, 0}, new double[] {16, 16, 16}, faces)));
        BufferedImage block = new BlockModelRenderer(pack).render(cube, 64);
        assertEquals(64, block.getWidth());
        // The projected cube leaves the top-left pixel uncovered, so its alpha is 0.
        assertEquals(0, block.getRGB(0, 0) >>> 24, "corners stay transparent");
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                colours.add(block.getRGB(x, y));
            }
        }
        // Both the unshaded grey 808080 and the darker 666666 must appear; 0x66 is 102, about 0.8
        // of 0x80, which is 128.
        assertTrue(colours.contains(0xFF808080) && colours.contains(0xFF666666), "lit top and shaded side");

        // A 16x32 animation strip: frame 0 is red above green, frame 1 is blue. UV v 8..16 is
        // the green half of frame 0.
        BufferedImage strip = solid(16, 32, 0xFF0000FF);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                strip.setRGB(x, y, y < 8 ? 0xFFFF0000 : 0xFF00FF00);
            }
        }
        // Every face now samples v 8..16, which within the first 16 rows of the strip is the green
        // lower half of frame 0.
        faces.replaceAll((face, data) -> new FaceData("#all", new double[] {0, 8, 16, 16}));
        BufferedImage lower = new BlockModelRenderer(Map.of("demo:block/lava", strip)::get).render(
                new ModelDefinition(Map.of("all", "demo:block/lava"), List.of(new Element(new double[] {0, 0, 0},
                        new double[] {16, 16, 16}, faces))), 64);
        Set<Integer> lowerColours = new HashSet<>();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                lowerColours.add(lower.getRGB(x, y) & 0xFFFFFF);
            }
        }
        // Only transparent pixels and three shades of green may appear: 0xFF, 0xCC (204, 0.8 of
        // 255) and 0x99 (153, 0.6 of 255); any red or blue would mean the wrong half or frame was
        // sampled.
        assertEquals(Set.of(0, 0xFF00, 0xCC00, 0x9900), lowerColours, "transparent and shaded green only");

        BufferedImage item = new FlatItemRenderer(pack).render(
                new ModelDefinition(Map.of("layer0", "demo:item/ruby"), List.of()), 24);
        assertEquals(24, item.getHeight());
        // The texture is 16x64 but only the red frame is drawn, and the bottom row at y 23 is
        // filled.
        assertEquals(0xFFCC0000, item.getRGB(12, 23));

        // layer0 points to #a, which points back to #layer0, so resolution must stop and return
        // null instead of looping, and render then returns null.
        ModelDefinition looping = new ModelDefinition(Map.of("layer0", "#a", "a", "#layer0"), List.of());
        assertNull(looping.resolveTexture("#layer0"));
        assertNull(new FlatItemRenderer(pack).render(looping, 24));
    }
}
