package com.renlaza.speawaysdk.nexo;

/**
 * Which jar folder of PNGs becomes which Nexo item file.
 *
 * @param outputYamlFileName file written under {@code Nexo/items/renlaza/}
 * @param jarResourcePrefix  jar folder holding the item PNGs
 * @param texturePrefix      prefix of each item texture, e.g. {@code renlaza:welcome/items/} (stem appended)
 * @param material           Bukkit material name of every item
 * @param parentModel        parent model, e.g. {@code item/generated}
 */
public record ItemFolderRule(
        String outputYamlFileName,
        String jarResourcePrefix,
        String texturePrefix,
        String material,
        String parentModel
) {

    public String textureIdForStem(String stem) {
        return texturePrefix + stem;
    }
}
