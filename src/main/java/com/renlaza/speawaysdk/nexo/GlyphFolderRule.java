package com.renlaza.speawaysdk.nexo;

/**
 * Which jar folder of PNGs becomes which Nexo glyph file.
 *
 * @param outputYamlFileName file written under {@code Nexo/glyphs/renlaza/}
 * @param jarResourcePrefix  jar folder holding the glyph PNGs, e.g. {@code glyphs/}
 * @param texturePrefix      prefix of each glyph texture, e.g. {@code renlaza:welcome/} (stem appended)
 * @param defaultAscent      ascent written for every glyph
 * @param defaultHeight      height written for every glyph
 * @param fontBase           optional background glyph and space advances
 */
public record GlyphFolderRule(
        String outputYamlFileName,
        String jarResourcePrefix,
        String texturePrefix,
        int defaultAscent,
        int defaultHeight,
        FontBaseConfig fontBase
) {

    public String textureIdForStem(String stem) {
        return texturePrefix + stem;
    }
}
