package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes vertical stacking and multi-column block detection for hologram lines.
 */
public final class HologramLineLayout {

    /** Approximate Minecraft text display row height at scale 1.0 (metres). */
    public static final float BASE_LINE_HEIGHT = 0.25f;

    private HologramLineLayout() {
    }

    /**
     * Distance from the hologram block origin to the vertical centre of the final line.
     */
    public static float estimateBottomLineTranslationY(@NotNull HologramPage page, float globalScale) {
        List<HologramLine> lines = page.getLines();
        // An empty page gives 0.
        if (lines.isEmpty()) {
            return 0f;
        }
        float currentY = 0f;
        float previousHeight = BASE_LINE_HEIGHT * globalScale;
        HologramLine lastLine = lines.get(0);

        for (int i = 0; i < lines.size(); i++) {
            HologramLine line = lines.get(i);
            float topLineHeight = previousHeight;
            float bottomLineHeight = BASE_LINE_HEIGHT * globalScale;
            if (i > 0) {
                currentY -= (topLineHeight + bottomLineHeight) / 2f;
            }
            lastLine = line;
            previousHeight = bottomLineHeight;
        }

        return currentY + (float) lastLine.getOffsetY();
    }

    /**
     * True when {@code lines[start]} begins a horizontal multi-column block
     * (two or more columns of consecutive lines with distinct X offsets and equal row counts).
     */
    public static boolean isMultiColumnBlockStart(@NotNull List<HologramLine> lines, int start) {
        return parseMultiColumnBlock(lines, start) != null;
    }

    @Nullable
    public static MultiColumnBlock parseMultiColumnBlock(@NotNull List<HologramLine> lines, int start) {
        // A block needs at least two lines from start onward.
        if (start + 1 >= lines.size()) {
            return null;
        }
        // If start shares X with the line before it, start is mid-column, not a block start.
        if (start > 0 && sameColumn(lines.get(start - 1), lines.get(start))) {
            return null;
        }
        int blockStart = start;
        List<Double> columnXs = new ArrayList<>();
        // The start index of each column. A column is a run of consecutive lines whose X matches
        // the column's first X within 0.001.
        List<Integer> columnStarts = new ArrayList<>();

        int cursor = start;
        int rowsPerColumn = -1;
        while (cursor < lines.size()) {
            HologramLine line = lines.get(cursor);
            double x = line.getOffsetX();
            if (columnStarts.isEmpty()) {
                columnXs.add(x);
                columnStarts.add(cursor);
                cursor++;
                continue;
            }
            // X is compared only with the previous column's X, so a later column may reuse an
            // earlier X.
            if (Math.abs(x - columnXs.get(columnXs.size() - 1)) < 0.001) {
                cursor++;
                continue;
            }
            if (rowsPerColumn < 0) {
                // The first column's length fixes rowsPerColumn. Every later column must start
                // exactly rowsPerColumn lines after the previous one.
                rowsPerColumn = cursor - columnStarts.get(0);
            }
            int columnStart = columnStarts.get(columnStarts.size() - 1);
            int nextColumnStart = cursor;
            if (nextColumnStart - columnStart != rowsPerColumn) {
                // Scanning stops at the first column boundary where the column just ended has the
                // wrong length. That column is dropped below.
                break;
            }
            columnXs.add(x);
            columnStarts.add(cursor);
            cursor++;
        }

        int end = cursor;
        // If all lines share one X, there is only one column and no block.
        if (columnXs.size() < 2 || rowsPerColumn <= 0) {
            return null;
        }
        int lastColumnStart = columnStarts.get(columnStarts.size() - 1);
        // The final column is kept only if it is complete. Example: X offsets -1,-1,1,1,3 from
        // index 0 give columns at 0, 2 and 4 with rowsPerColumn 2. The column at 4 has one line,
        // so the block is lines 0 to 4 (exclusive) with 2 columns.
        if (end - lastColumnStart != rowsPerColumn) {
            int lastCompleteEnd = lastColumnStart;
            columnStarts.remove(columnStarts.size() - 1);
            columnXs.remove(columnXs.size() - 1);
            if (columnXs.size() < 2) {
                return null;
            }
            end = lastCompleteEnd;
        }

        // The anchor is the column whose X is closest to zero. With a strict less-than, the first
        // column wins ties, so -1 and 1 pick column 0.
        int anchorColumn = 0;
        double bestX = Double.MAX_VALUE;
        for (int i = 0; i < columnXs.size(); i++) {
            double x = columnXs.get(i);
            if (Math.abs(x) < bestX) {
                bestX = Math.abs(x);
                anchorColumn = i;
            }
        }

        return new MultiColumnBlock(blockStart, end, columnXs.size(), rowsPerColumn, anchorColumn);
    }

    /**
     * Uses the same 0.001 tolerance as the column scan.
     */
    private static boolean sameColumn(@NotNull HologramLine a, @NotNull HologramLine b) {
        return Math.abs(a.getOffsetX() - b.getOffsetX()) < 0.001;
    }

    /**
     * blockEnd is exclusive. refColumn is the anchor column index.
     */
    public record MultiColumnBlock(
            int blockStart,
            int blockEnd,
            int columns,
            int rowsPerColumn,
            int refColumn
    ) {
    }
}
