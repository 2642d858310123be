// Stand-in runtime (Paper server): base of display entities; keeps every display property set on it.
package standin.paper;

import java.util.UUID;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class StandInDisplay extends StandInEntity implements Display {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1f, 1f, 1f), new Quaternionf());
    private int interpolationDuration;
    private int interpolationDelay;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private float displayWidth;
    private float displayHeight;
    private float shadowRadius;
    private float shadowStrength = 1f;
    private Color glowColorOverride;

    protected StandInDisplay(Location location) {
        super(UUID.randomUUID(), location);
    }

    private static Transformation copy(Transformation t) {
        return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()),
                new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
    }

    @Override
    public Transformation getTransformation() {
        return copy(transformation);
    }

    @Override
    public void setTransformation(Transformation transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation cannot be null");
        }
        this.transformation = copy(transformation);
    }

    @Override
    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    @Override
    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    @Override
    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public Brightness getBrightness() {
        return brightness;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    @Override
    public float getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public void setDisplayWidth(float width) {
        this.displayWidth = width;
    }

    @Override
    public float getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public void setDisplayHeight(float height) {
        this.displayHeight = height;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }

    @Override
    public float getShadowStrength() {
        return shadowStrength;
    }

    @Override
    public void setShadowStrength(float strength) {
        this.shadowStrength = strength;
    }

    @Override
    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    @Override
    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }
}
