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
        ResourcePack pack = Map.of(
                "minecraft:block/stone", solid(16, 16, 0xFF808080),
                "demo:item/ruby", solid(16, 64, 0xFFCC0000))::get;
        Map<Face, FaceData> faces = new EnumMap<>(Face.class);
        for (Face face : Face.values()) {
            faces.put(face, new FaceData("#all", new double[] {0, 0, 16, 16}));
        }
        ModelDefinition cube = new ModelDefinition(Map.of("all", "#side", "side", "minecraft:block/stone"),
                List.of(new Element(new double[] {0, 0, 0}, new double[] {16, 16, 16}, faces)));
        BufferedImage block = new BlockModelRenderer(pack).render(cube, 64);
        assertEquals(64, block.getWidth());
        assertEquals(0, block.getRGB(0, 0) >>> 24, "corners stay transparent");
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                colours.add(block.getRGB(x, y));
            }
        }
        assertTrue(colours.contains(0xFF808080) && colours.contains(0xFF666666), "lit top and shaded side");

        BufferedImage item = new FlatItemRenderer(pack).render(
                new ModelDefinition(Map.of("layer0", "demo:item/ruby"), List.of()), 24);
        assertEquals(24, item.getHeight());
        assertEquals(0xFFCC0000, item.getRGB(12, 23));

        ModelDefinition looping = new ModelDefinition(Map.of("layer0", "#a", "a", "#layer0"), List.of());
        assertNull(looping.resolveTexture("#layer0"));
        assertNull(new FlatItemRenderer(pack).render(looping, 24));
    }
}
