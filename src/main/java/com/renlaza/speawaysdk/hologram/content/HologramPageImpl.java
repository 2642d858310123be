/*
 * Keeps a page's lines, per-click-type actions, zones and per-zone actions in mutable collections,
 * converting from PageData with fromData and back with toData. Line edits keep each
 * TextHologramLine's index equal to its list position by calling reindexLines after any shift.
 * Action and zone-action edits share position checks through requireActionIndex, report bad
 * positions as IllegalArgumentException("invalid_index"), and removal prunes lists that become
 * empty. Getters return copies, so callers change state only through the mutators. Zone ids pass
 * through normalizeZoneId, so surrounding whitespace does not create a separate key.
 */
package com.renlaza.speawaysdk.hologram.content;

import com.renlaza.speawaysdk.hologram.action.ClickAction;
import com.renlaza.speawaysdk.hologram.action.ClickType;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.content.impl.TextHologramLine;
import com.renlaza.speawaysdk.hologram.store.LineData;
import com.renlaza.speawaysdk.hologram.store.PageData;
import com.renlaza.speawaysdk.hologram.store.ZoneData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal runtime page mirror.
 */
public final class HologramPageImpl implements HologramPage {

    private int index;
    private final List<HologramLine> lines = new ArrayList<>();
    /**
     * EnumMap iterates in ClickType declaration order, which fixes the order in which toData
     * writes action groups.
     */
    private final Map<ClickType, List<ClickAction>> actions = new EnumMap<>(ClickType.class);
    private final List<ZoneData> zones = new ArrayList<>();
    /**
     * Keyed by normalized zone id in insertion order; entries are independent of the zones list,
     * so addZoneAction works for an id that has no zone.
     */
    private final Map<String, Map<ClickType, List<ClickAction>>> zoneActions = new LinkedHashMap<>();

    public HologramPageImpl(int index) {
        this.index = index;
    }

    @NotNull
    public static HologramPageImpl fromData(@NotNull PageData data) {
        final HologramPageImpl page = new HologramPageImpl(data.index());
        for (LineData lineData : data.lines()) {
            page.lines.add(TextHologramLine.fromData(lineData));
        }
        // Line indices come from list position, not from the stored LineData, so gaps or
        // duplicates in saved indices are corrected here.
        reindexLines(page.lines);

        // Only actions, zones and zoneActions are null-checked; a missing part leaves the matching
        // collection empty.
        if (data.actions() != null) {
            for (Map.Entry<String, List<String>> entry : data.actions().entrySet()) {
                final ClickType type = ClickType.fromString(entry.getKey());
                final List<ClickAction> actions = new ArrayList<>();
                for (String serialized : entry.getValue()) {
                    actions.add(ClickAction.deserialize(serialized));
                }
                // put replaces, so if two keys resolve to the same ClickType, the later entry
                // wins.
                page.actions.put(type, actions);
            }
        }

        if (data.zones() != null) {
            page.zones.addAll(data.zones());
        }
        if (data.zoneActions() != null) {
            for (Map.Entry<String, Map<String, List<String>>> zoneEntry : data.zoneActions().entrySet()) {
                final Map<ClickType, List<ClickAction>> actionsByType = new EnumMap<>(ClickType.class);
                for (Map.Entry<String, List<String>> actionsEntry : zoneEntry.getValue().entrySet()) {
                    final ClickType type = ClickType.fromString(actionsEntry.getKey());
                    final List<ClickAction> actions = new ArrayList<>();
                    for (String serialized : actionsEntry.getValue()) {
                        actions.add(ClickAction.deserialize(serialized));
                    }
                    actionsByType.put(type, actions);
                }
                page.zoneActions.put(zoneEntry.getKey(), actionsByType);
            }
        }
        return page;
    }

    @NotNull
    public PageData toData() {
        final List<LineData> lineDataList = new ArrayList<>();
        for (HologramLine line : lines) {
            // Only TextHologramLine lines are written; any other HologramLine implementation is
            // left out of the saved data.
            if (line instanceof TextHologramLine text) {
                lineDataList.add(text.toData());
            }
        }

        final Map<String, List<String>> actionData = new LinkedHashMap<>();
        for (Map.Entry<ClickType, List<ClickAction>> entry : actions.entrySet()) {
            final List<String> serialized = new ArrayList<>();
            for (ClickAction action : entry.getValue()) {
                serialized.add(action.serialize());
            }
            // Keys are written with name(), which fromData reads back through
            // ClickType.fromString.
            actionData.put(entry.getKey().name(), serialized);
        }

        final Map<String, Map<String, List<String>>> zoneActionData = new LinkedHashMap<>();
        for (Map.Entry<String, Map<ClickType, List<ClickAction>>> zoneEntry : zoneActions.entrySet()) {
            final Map<String, List<String>> byType = new LinkedHashMap<>();
            for (Map.Entry<ClickType, List<ClickAction>> actionsEntry : zoneEntry.getValue().entrySet()) {
                final List<String> serialized = new ArrayList<>();
                for (ClickAction action : actionsEntry.getValue()) {
                    serialized.add(action.serialize());
                }
                byType.put(actionsEntry.getKey().name(), serialized);
            }
            zoneActionData.put(zoneEntry.getKey(), byType);
        }

        return new PageData(
                index,
                lineDataList,
                actionData,
                zoneActionData,
                List.copyOf(zones)
        );
    }

    /**
     * Changes only the page index; line indices are unaffected.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    @NotNull
    public List<HologramLine> getLines() {
        // The snapshot cannot be modified, but it holds the same line objects as this page.
        return List.copyOf(lines);
    }

    @Override
    @NotNull
    public HologramLine getLine(int index) {
        // Zero-based; an out-of-range index throws IndexOutOfBoundsException from the list.
        return lines.get(index);
    }

    @Override
    @NotNull
    public HologramLine addLine(@NotNull String content) {
        // The new line takes index lines.size(), which is its position once appended, so no
        // reindex is needed.
        final TextHologramLine line = new TextHologramLine(lines.size(), content);
        lines.add(line);
        return line;
    }

    @Override
    @NotNull
    public HologramLine setLine(int index, @NotNull String content) {
        // Content changes on the existing line object, so its index and identity stay the same.
        final HologramLine line = lines.get(index);
        line.setContent(content);
        return line;
    }

    @Override
    public void removeLine(int index) {
        lines.remove(index);
        reindexLines(lines);
    }

    @Override
    public void insertLineBefore(int index, @NotNull String content) {
        // Negative indices clamp to 0, and the index given to the constructor is overwritten by
        // reindexLines; an index above lines.size() still makes add throw.
        lines.add(Math.max(0, index), new TextHologramLine(index, content));
        reindexLines(lines);
    }

    @Override
    public void insertLineAfter(int index, @NotNull String content) {
        // The position is capped at lines.size(): with three lines, insertLineAfter(5) gives
        // min(3, 6) = 3 and appends, then reindexLines sets the new line's index to 3.
        lines.add(Math.min(lines.size(), index + 1), new TextHologramLine(index + 1, content));
        reindexLines(lines);
    }

    @Override
    @NotNull
    public Map<ClickType, List<ClickAction>> getActions() {
        final Map<ClickType, List<ClickAction>> copy = new EnumMap<>(ClickType.class);
        for (Map.Entry<ClickType, List<ClickAction>> entry : actions.entrySet()) {
            copy.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return copy;
    }

    @Override
    public void addAction(@NotNull ClickType type, @NotNull ClickAction action) {
        // The list for a type is created on first use.
        mutableActions(type).add(action);
    }

    @Override
    public void insertAction(@NotNull ClickType type, int index, @NotNull ClickAction action) {
        // Insert allows index == size, which appends. The index is checked before a list is made.
        requireActionIndex(getActionList(type), index, true);
        mutableActions(type).add(index, action);
    }

    @Override
    public void setAction(@NotNull ClickType type, int index, @NotNull ClickAction action) {
        // An absent or empty type also fails with invalid_index, before the position is checked.
        final List<ClickAction> list = requireExistingActions(type);
        requireActionIndex(list, index, false);
        list.set(index, action);
    }

    @Override
    public void removeAction(@NotNull ClickType type, int index) {
        final List<ClickAction> list = actions.get(type);
        if (list == null || index < 0 || index >= list.size()) {
            throw new IllegalArgumentException("invalid_index");
        }
        list.remove(index);
        // Dropping the emptied list means a removed last action leaves no empty group for toData
        // to write.
        if (list.isEmpty()) {
            actions.remove(type);
        }
    }

    @Override
    public void clearActions(@NotNull ClickType type) {
        actions.remove(type);
    }

    @Override
    public void moveActionUp(@NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingActions(type);
        // The valid range is 1 to size - 1, because index 0 has nothing above it.
        if (index <= 0 || index >= list.size()) {
            throw new IllegalArgumentException("invalid_index");
        }
        Collections.swap(list, index, index - 1);
    }

    @Override
    public void moveActionDown(@NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingActions(type);
        // The valid range is 0 to size - 2; with three actions, index 2 is rejected because it is
        // already last.
        if (index < 0 || index >= list.size() - 1) {
            throw new IllegalArgumentException("invalid_index");
        }
        Collections.swap(list, index, index + 1);
    }

    @Override
    public void duplicateAction(@NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingActions(type);
        requireActionIndex(list, index, false);
        // The copy is rebuilt through serialize and deserialize and placed at index + 1, directly
        // after its source.
        list.add(index + 1, ClickAction.deserialize(list.get(index).serialize()));
    }

    @Override
    @NotNull
    public List<ClickAction> getActionList(@NotNull ClickType type) {
        final List<ClickAction> list = actions.get(type);
        // An absent or empty type gives List.of(); otherwise the caller gets a copy it cannot
        // modify.
        return list == null || list.isEmpty() ? List.of() : List.copyOf(list);
    }

    @Override
    @NotNull
    public List<ZoneData> getZones() {
        return List.copyOf(zones);
    }

    @Override
    public void addZone(@NotNull String id, int start, int end, @Nullable Float widthOverride) {
        final String normalizedId = normalizeZoneId(id);
        // Zone bounds are 1-based and inclusive, unlike the 0-based line methods: with three
        // lines, start 2 and end 3 are accepted, while start 0 or end 4 is rejected.
        if (start < 1 || end < start || end > lines.size()) {
            throw new IllegalArgumentException("invalid_index");
        }
        // Re-adding an existing id replaces its range, and because removeZone also clears
        // zoneActions for that id, that zone's actions are dropped as well.
        removeZone(normalizedId);
        zones.add(new ZoneData(normalizedId, start, end, widthOverride));
    }

    @Override
    public void removeZone(@NotNull String id) {
        final String normalizedId = normalizeZoneId(id);
        zones.removeIf(zone -> zone.id().equals(normalizedId));
        zoneActions.remove(normalizedId);
    }

    @Override
    public boolean hasZoneActions(@NotNull String id) {
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        // True only if at least one click type for the zone holds a non-empty list.
        return actionsMap != null
                && !actionsMap.isEmpty()
                && actionsMap.values().stream().anyMatch(actions -> actions != null && !actions.isEmpty());
    }

    @Override
    @NotNull
    public Map<ClickType, List<ClickAction>> getZoneActions(@NotNull String id) {
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        if (actionsMap == null || actionsMap.isEmpty()) {
            // An immutable empty map is returned here, but a fresh EnumMap otherwise.
            return Map.of();
        }
        final Map<ClickType, List<ClickAction>> copy = new EnumMap<>(ClickType.class);
        for (Map.Entry<ClickType, List<ClickAction>> entry : actionsMap.entrySet()) {
            copy.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return copy;
    }

    @Override
    public void addZoneAction(@NotNull String id, @NotNull ClickType type, @NotNull ClickAction action) {
        mutableZoneActions(id, type).add(action);
    }

    @Override
    public void insertZoneAction(@NotNull String id, @NotNull ClickType type, int index, @NotNull ClickAction action) {
        // Checking the read-only view first means a rejected index leaves no empty map or list
        // behind in zoneActions.
        requireActionIndex(getZoneActionList(id, type), index, true);
        mutableZoneActions(id, type).add(index, action);
    }

    @Override
    public void setZoneAction(@NotNull String id, @NotNull ClickType type, int index, @NotNull ClickAction action) {
        final List<ClickAction> list = requireExistingZoneActions(id, type);
        requireActionIndex(list, index, false);
        list.set(index, action);
    }

    @Override
    public void removeZoneAction(@NotNull String id, @NotNull ClickType type, int index) {
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        if (actionsMap == null) {
            throw new IllegalArgumentException("invalid_index");
        }
        final List<ClickAction> list = actionsMap.get(type);
        if (list == null || index < 0 || index >= list.size()) {
            throw new IllegalArgumentException("invalid_index");
        }
        list.remove(index);
        // Pruning runs in two steps: an emptied list is removed from the zone's map, then an
        // emptied map is removed from zoneActions.
        if (list.isEmpty()) {
            actionsMap.remove(type);
        }
        if (actionsMap.isEmpty()) {
            zoneActions.remove(normalizeZoneId(id));
        }
    }

    @Override
    public void clearZoneActions(@NotNull String id, @NotNull ClickType type) {
        // Unlike removeZoneAction, an unknown zone is ignored here without an exception.
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        if (actionsMap != null) {
            actionsMap.remove(type);
            if (actionsMap.isEmpty()) {
                zoneActions.remove(normalizeZoneId(id));
            }
        }
    }

    @Override
    public void moveZoneActionUp(@NotNull String id, @NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingZoneActions(id, type);
        if (index <= 0 || index >= list.size()) {
            throw new IllegalArgumentException("invalid_index");
        }
        Collections.swap(list, index, index - 1);
    }

    @Override
    public void moveZoneActionDown(@NotNull String id, @NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingZoneActions(id, type);
        if (index < 0 || index >= list.size() - 1) {
            throw new IllegalArgumentException("invalid_index");
        }
        Collections.swap(list, index, index + 1);
    }

    @Override
    public void duplicateZoneAction(@NotNull String id, @NotNull ClickType type, int index) {
        final List<ClickAction> list = requireExistingZoneActions(id, type);
        requireActionIndex(list, index, false);
        list.add(index + 1, ClickAction.deserialize(list.get(index).serialize()));
    }

    @Override
    @NotNull
    public List<ClickAction> getZoneActionList(@NotNull String id, @NotNull ClickType type) {
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        if (actionsMap == null) {
            return List.of();
        }
        final List<ClickAction> list = actionsMap.get(type);
        return list == null || list.isEmpty() ? List.of() : List.copyOf(list);
    }

    @NotNull
    private List<ClickAction> mutableActions(@NotNull ClickType type) {
        return actions.computeIfAbsent(type, key -> new ArrayList<>());
    }

    @NotNull
    private List<ClickAction> requireExistingActions(@NotNull ClickType type) {
        final List<ClickAction> list = actions.get(type);
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("invalid_index");
        }
        return list;
    }

    @NotNull
    private List<ClickAction> mutableZoneActions(@NotNull String id, @NotNull ClickType type) {
        // Both levels are created on demand, keyed by the normalized id.
        return zoneActions.computeIfAbsent(normalizeZoneId(id), key -> new EnumMap<>(ClickType.class))
                .computeIfAbsent(type, key -> new ArrayList<>());
    }

    @NotNull
    private List<ClickAction> requireExistingZoneActions(@NotNull String id, @NotNull ClickType type) {
        // A missing zone and a missing or empty type both fail with invalid_index.
        final Map<ClickType, List<ClickAction>> actionsMap = zoneActions.get(normalizeZoneId(id));
        if (actionsMap == null) {
            throw new IllegalArgumentException("invalid_index");
        }
        final List<ClickAction> list = actionsMap.get(type);
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("invalid_index");
        }
        return list;
    }

    @NotNull
    private static String normalizeZoneId(@NotNull String id) {
        // strip() removes whitespace at both ends, so " a " and "a" address the same zone; a blank
        // id fails with invalid_zone.
        final String normalizedId = id.strip();
        if (normalizedId.isEmpty()) {
            throw new IllegalArgumentException("invalid_zone");
        }
        return normalizedId;
    }

    private static void requireActionIndex(@NotNull List<ClickAction> list, int index, boolean insert) {
        // Insert allows one past the end: with two actions, insert accepts 0 to 2 and the other
        // calls accept 0 to 1; an empty list with insert false gives max -1, which rejects every
        // index.
        final int max = insert ? list.size() : list.size() - 1;
        if (index < 0 || index > max) {
            throw new IllegalArgumentException("invalid_index");
        }
    }

    private static void reindexLines(@NotNull List<HologramLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            // Only TextHologramLine gets setIndex here; other line types keep whatever index they
            // hold.
            if (lines.get(i) instanceof TextHologramLine text) {
                text.setIndex(i);
            }
        }
    }
}
