package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.nexo.NexoConventionPublisher;

/** YAML fragments shared by the Nexo and ItemsAdder exporters. */
final class AssetExportYaml {

    private AssetExportYaml() {
    }

    /** A bare key for letters, digits and '_'; anything else single-quoted. */
    @SuppressWarnings("deprecation")
    static String yamlKey(String id) {
        return NexoConventionPublisher.yamlKey(id);
    }

    /** Appends {@code "text"} with backslash, quote and line breaks escaped (no trailing newline). */
    static void appendYamlDoubleQuoted(StringBuilder sb, String text) {
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"', '\\' -> sb.append('\\').append(c);
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                default -> sb.append(c);
            }
        }
        sb.append('"');
    }

    /** The Nexo glyph line {@code   char: "<c>"}. */
    static void appendQuotedCodepoint(StringBuilder sb, int codepoint) {
        appendCharLine(sb, "  char: ", codepoint);
    }

    /** The ItemsAdder font_images line {@code     symbol: "<c>"}. */
    static void appendSymbol(StringBuilder sb, int codepoint) {
        appendCharLine(sb, "    symbol: ", codepoint);
    }

    @SuppressWarnings("deprecation")
    private static void appendCharLine(StringBuilder sb, String prefix, int codepoint) {
        sb.append(prefix);
        NexoConventionPublisher.yamlDoubleQuotedCodePoint(sb, codepoint);
        sb.append('\n');
    }
}
