// Stand-in runtime (Paper server): a text display entity; keeps its text and text style.
package standin.paper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.TextDisplay;

public class StandInTextDisplay extends StandInDisplay implements TextDisplay {

    private Component text = Component.empty();
    private int lineWidth = 200;
    /**
     * Starts null here, whereas a new Paper text display reports its default translucent
     * background colour.
     */
    private Color backgroundColor;
    private byte textOpacity = -1;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private TextAlignment alignment = TextAlignment.CENTER;

    public StandInTextDisplay(Location location) {
        super(location);
    }

    @Override
    public Component text() {
        return text;
    }

    @Override
    public void text(Component text) {
        this.text = text == null ? Component.empty() : text;
    }

    /** The text as plain text (for tests and logs). */
    public String plainText() {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    @Override
    public byte getTextOpacity() {
        return textOpacity;
    }

    @Override
    public void setTextOpacity(byte opacity) {
        this.textOpacity = opacity;
    }

    @Override
    public boolean isShadowed() {
        return shadowed;
    }

    @Override
    public void setShadowed(boolean shadow) {
        this.shadowed = shadow;
    }

    @Override
    public boolean isSeeThrough() {
        return seeThrough;
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    @Override
    public boolean isDefaultBackground() {
        return defaultBackground;
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    @Override
    public TextAlignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public String toString() {
        return "StandInTextDisplay{text=" + plainText() + "}";
    }
}
