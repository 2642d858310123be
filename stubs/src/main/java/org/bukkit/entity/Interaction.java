// Stand-in for the Paper API type org.bukkit.entity.Interaction: only the members the project calls (standin.paper.StandInInteraction implements them).
package org.bukkit.entity;

public interface Interaction extends Entity {

    float getInteractionWidth();

    void setInteractionWidth(float width);

    float getInteractionHeight();

    void setInteractionHeight(float height);

    boolean isResponsive();

    void setResponsive(boolean responsive);
}
