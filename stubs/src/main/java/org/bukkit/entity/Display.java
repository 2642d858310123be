// Stand-in for the Paper API type org.bukkit.entity.Display: only the members the project calls (standin.paper.StandInDisplay implements them).
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

/**
 * Declares only some of the members of Paper's Display; Paper's interface also has others, such as
 * getViewRange and setViewRange, which code built against this stub cannot call.
 */
public interface Display extends Entity {

    /** A copy: changing it changes nothing until it is set again. */
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    int getInterpolationDuration();

    void setInterpolationDuration(int duration);

    int getInterpolationDelay();

    void setInterpolationDelay(int ticks);

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    Brightness getBrightness();

    void setBrightness(Brightness brightness);

    /** Culling box size; 0 (the default) means none. */
    float getDisplayWidth();

    void setDisplayWidth(float width);

    float getDisplayHeight();

    void setDisplayHeight(float height);

    float getShadowRadius();

    void setShadowRadius(float radius);

    float getShadowStrength();

    void setShadowStrength(float strength);

    Color getGlowColorOverride();

    void setGlowColorOverride(Color color);

    enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }

    /** Block and sky light levels, each 0..15. */
    final class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels must be 0..15: " + blockLight + ", " + skyLight);
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Brightness other && other.blockLight == blockLight && other.skyLight == skyLight;
        }

        @Override
        public int hashCode() {
            return blockLight * 16 + skyLight;
        }
    }
}
