/*
 * Configlib model of assets/assets.yml: configlib fills these private fields from the file and
 * writes the @Comment texts beside them. Code in the same package reads the manifest through the
 * package-private getters and swaps whole sections through the setters. Each section class sets
 * its defaults in its public no-argument constructor, so a section or key absent from the file
 * keeps the value given there.
 */
package com.renlaza.speawaysdk.assets;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The on-disk {@code assets/assets.yml}. Keys are kebab-case (displayName is display-name). Maps
 * and sections default to non-null values, so keys missing from the file keep these defaults.
 */
@Configuration
final class AssetManifestYaml {

    /**
     * Defaults to false, so a file without pack-only keeps the font section in use.
     */
    @Comment("true: the font section (background, spaces) is neither required nor used")
    private boolean packOnly;
    private FontSection font;
    /**
     * Starts empty, so a file without screens yields no screen entries.
     */
    @Comment("Screen id (PNG stem under assets/screens) -> glyph height and vertical offset in pixels")
    private Map<String, ScreenSection> screens;
    @Comment("Item id (PNG stem under assets/items) -> item definition exported to Nexo / ItemsAdder")
    private Map<String, ItemSection> items;

    /**
     * Configlib instantiates this no-argument constructor before reading the file, so these values
     * are the defaults.
     */
    public AssetManifestYaml() {
        this.packOnly = false;
        this.font = FontSection.defaults();
        this.screens = new LinkedHashMap<>();
        this.items = new LinkedHashMap<>();
    }

    boolean isPackOnly() {
        return packOnly;
    }

    FontSection getFont() {
        return font;
    }

    /**
     * The setters replace the whole section or map reference rather than merging into it.
     */
    void setFont(FontSection font) {
        this.font = font;
    }

    Map<String, ScreenSection> getScreens() {
        return screens;
    }

    void setScreens(Map<String, ScreenSection> screens) {
        this.screens = screens;
    }

    Map<String, ItemSection> getItems() {
        return items;
    }

    void setItems(Map<String, ItemSection> items) {
        this.items = items;
    }

    @Configuration
    static final class FontSection {
        @Comment("Gizmo background: 1x1 px assets/font/background.png drawn as one glyph, stretched to height")
        private BackgroundSection background;
        @Comment("Space glyphs: hex codepoint (e.g. F801) -> advance in pixels (negative moves left)")
        private Map<String, Integer> spaces;

        public FontSection() {
            this.background = new BackgroundSection();
            this.spaces = new LinkedHashMap<>();
        }

        /** Background on U+F800 and no space glyphs. */
        static FontSection defaults() {
            return new FontSection();
        }

        BackgroundSection getBackground() {
            return background;
        }

        Map<String, Integer> getSpaces() {
            return spaces;
        }
    }

    @Configuration
    static final class BackgroundSection {
        private String codepoint;
        private int height;
        private int vertical;

        public BackgroundSection() {
            // By default the background glyph sits on F800 with a 256 px height and a 25 px
            // vertical offset; ScreenSection uses the same 256 and 25.
            this.codepoint = "F800";
            this.height = 256;
            this.vertical = 25;
        }

        String getCodepoint() {
            return codepoint;
        }

        int getHeight() {
            return height;
        }

        int getVertical() {
            return vertical;
        }
    }

    @Configuration
    static final class ScreenSection {
        private int height;
        private int vertical;

        public ScreenSection() {
            this.height = 256;
            this.vertical = 25;
        }

        int getHeight() {
            return height;
        }

        int getVertical() {
            return vertical;
        }
    }

    @Configuration
    static final class ItemSection {
        /**
         * No default is set for material or displayName, so either stays null when its key
         * (material, display-name) is missing.
         */
        private String material;
        private String displayName;
        private List<String> lore;
        /**
         * When these keys are absent, the model falls back to item/generated and the lore to an
         * empty immutable list.
         */
        private String model;
        private ItemAttributesSection attributes;

        public ItemSection() {
            this.model = "item/generated";
            this.lore = List.of();
            this.attributes = new ItemAttributesSection();
        }

        String getMaterial() {
            return material;
        }

        void setMaterial(String material) {
            this.material = material;
        }

        String getDisplayName() {
            return displayName;
        }

        void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        List<String> getLore() {
            return lore;
        }

        String getModel() {
            return model;
        }

        ItemAttributesSection getAttributes() {
            return attributes;
        }
    }

    @Configuration
    static final class ItemAttributesSection {
        /**
         * Boxed Double, so an absent attack-damage or attack-speed stays null and can be told
         * apart from an explicit 0.0.
         */
        private Double attackDamage;
        private Double attackSpeed;

        public ItemAttributesSection() {
        }

        Double getAttackDamage() {
            return attackDamage;
        }

        Double getAttackSpeed() {
            return attackSpeed;
        }
    }
}
