/*
 * Declares how one page is edited: an ordered line list, page-level action lists keyed by
 * ClickType, and zones that each carry their own ClickType-keyed action lists. Each zone action
 * method mirrors a page action method, taking the zone id as its first argument, so the two sets
 * of calls behave alike apart from which lists they touch.
 */
package com.renlaza.speawaysdk.hologram.api;

import com.renlaza.speawaysdk.hologram.action.ClickAction;
import com.renlaza.speawaysdk.hologram.action.ClickType;
import com.renlaza.speawaysdk.hologram.store.ZoneData;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One page of a hologram: its lines, page-level click actions, and zones (1-based inclusive line
 * ranges) with their own click actions. Bad indexes throw IllegalArgumentException("invalid_index")
 * and blank zone ids ("invalid_zone").
 */
public interface HologramPage {

    int getIndex();

    @NotNull List<HologramLine> getLines();

    @NotNull HologramLine getLine(int index);

    @NotNull HologramLine addLine(@NotNull String content);

    @NotNull HologramLine setLine(int index, @NotNull String content);

    void removeLine(int index);

    void insertLineBefore(int index, @NotNull String content);

    void insertLineAfter(int index, @NotNull String content);

    @NotNull Map<ClickType, List<ClickAction>> getActions();

    /**
     * Actions of one ClickType in order; the index given to insertAction, setAction, removeAction,
     * moveActionUp, moveActionDown or duplicateAction is a position in this list, not across all
     * click types.
     */
    @NotNull List<ClickAction> getActionList(@NotNull ClickType type);

    void addAction(@NotNull ClickType type, @NotNull ClickAction action);

    void insertAction(@NotNull ClickType type, int index, @NotNull ClickAction action);

    void setAction(@NotNull ClickType type, int index, @NotNull ClickAction action);

    void removeAction(@NotNull ClickType type, int index);

    void clearActions(@NotNull ClickType type);

    void moveActionUp(@NotNull ClickType type, int index);

    void moveActionDown(@NotNull ClickType type, int index);

    void duplicateAction(@NotNull ClickType type, int index);

    @NotNull List<ZoneData> getZones();

    /**
     * start and end are 1-based and inclusive, so start 2 and end 4 cover the second, third and
     * fourth lines; widthOverride may be null.
     */
    void addZone(@NotNull String id, int start, int end, @Nullable Float widthOverride);

    void removeZone(@NotNull String id);

    boolean hasZoneActions(@NotNull String id);

    @NotNull Map<ClickType, List<ClickAction>> getZoneActions(@NotNull String id);

    /**
     * Same per-type list as getActionList, but for the named zone; its index arguments in the zone
     * edit methods below address positions in this list.
     */
    @NotNull List<ClickAction> getZoneActionList(@NotNull String id, @NotNull ClickType type);

    void addZoneAction(@NotNull String id, @NotNull ClickType type, @NotNull ClickAction action);

    void insertZoneAction(@NotNull String id, @NotNull ClickType type, int index, @NotNull ClickAction action);

    void setZoneAction(@NotNull String id, @NotNull ClickType type, int index, @NotNull ClickAction action);

    void removeZoneAction(@NotNull String id, @NotNull ClickType type, int index);

    void clearZoneActions(@NotNull String id, @NotNull ClickType type);

    void moveZoneActionUp(@NotNull String id, @NotNull ClickType type, int index);

    void moveZoneActionDown(@NotNull String id, @NotNull ClickType type, int index);

    void duplicateZoneAction(@NotNull String id, @NotNull ClickType type, int index);
}
