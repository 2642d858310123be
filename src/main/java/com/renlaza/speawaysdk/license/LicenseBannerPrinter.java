package com.renlaza.speawaysdk.license;

import com.renlaza.speawaysdk.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the "licensed to" banner: a box drawn with dark-gray borders containing
 * the product name and "Renlaza" on the first row, the version (and release channel),
 * a blank row, the buyer name and a tagline.
 */
public final class LicenseBannerPrinter {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /** Bounds of the interior width (between the two border pipes), and the
     * visible-length limits for the product and buyer names. */
    private static final int MIN_INNER_WIDTH = 44;
    private static final int MAX_INNER_WIDTH = 72;
    private static final int MAX_PRODUCT_VISIBLE = 28;
    private static final int MAX_BUYER_VISIBLE = 32;

    private LicenseBannerPrinter() {
        throw new AssertionError("LicenseBannerPrinter is a static utility");
    }

    /**
     * Print the banner to a single sender.
     *
     * <p>Uses fixed MiniMessage colours only, with no palette or config-loaded colour tokens.
     *
     * @param to  receiver of the banner lines.
     * @param ctx banner context.
     */
    public static void print(@NotNull CommandSender to, @NotNull LicenseBannerContext ctx) {
        Objects.requireNonNull(to, "sender");
        Objects.requireNonNull(ctx, "ctx");

        // All caller-supplied text is escaped before it is wrapped in fixed colour tags, so a name
        // containing "<" renders literally instead of opening a tag.
        String titleMiniMessage = "<bold><white>"
                + escapeMiniMessage(truncateMiddle(safePlain(ctx.productName(), "Plugin"), MAX_PRODUCT_VISIBLE))
                + "</white></bold>";
        String rightCornerMiniMessage = "<gold>Speaway</gold>";
        String versionMiniMessage = "<gray>" + escapeMiniMessage("v" + safePlain(ctx.version(), "?")) + "</gray>";
        if (ctx.releaseChannel() != null && !ctx.releaseChannel().isBlank()) {
            versionMiniMessage += "  <dark_gray>"
                    + escapeMiniMessage(ctx.releaseChannel().trim().toUpperCase(Locale.ROOT))
                    + "</dark_gray>";
        }
        String buyerLineMiniMessage = "Licensed to: <aqua>"
                + escapeMiniMessage(ctx.buyerName() != null && !ctx.buyerName().isBlank()
                        ? truncateEnd(ctx.buyerName().trim(), MAX_BUYER_VISIBLE)
                        : "Unknown")
                + "</aqua>";

        String tagline = safePlain(ctx.tagline(), "Your key has been verified.");
        String tagMiniMessage = "<green>" + escapeMiniMessage(tagline) + "</green>";

        // The width is the widest row's visible length, clamped to 44..72. Rows all shorter than
        // 44 give 44; a 90-wide row gives 72 and is later shortened.
        int innerWidth = computeInnerWidth(
                titleMiniMessage,
                rightCornerMiniMessage,
                versionMiniMessage,
                buyerLineMiniMessage,
                tagMiniMessage);

        List<String> rows = new ArrayList<>();
        // The first row sets the width for the rest. Every later row is padded or cut to its
        // visible length, so all box lines share one width.
        rows.add(padBetween(titleMiniMessage, rightCornerMiniMessage, innerWidth));
        rows.add(padLeft(versionMiniMessage, visibleLength(rows.getFirst())));
        // The empty string marks the spacer row, which is printed below as w spaces.
        rows.add("");
        rows.add(padLeft(buyerLineMiniMessage, visibleLength(rows.getFirst())));
        rows.add(padLeft(tagMiniMessage, visibleLength(rows.getFirst())));

        int w = visibleLength(rows.getFirst());
        // The two extra dashes cover the single space on each side of a row, inside the pipes.
        String border = repeat('─', w + 2);

        TextUtil.send(to, "<dark_gray>┌" + border + "┐</dark_gray>");
        for (String row : rows) {
            if (row.isEmpty()) {
                TextUtil.send(to, "<dark_gray>│</dark_gray> " + repeat(' ', w) + " <dark_gray>│</dark_gray>");
            } else {
                TextUtil.send(to, "<dark_gray>│</dark_gray> " + row + " <dark_gray>│</dark_gray>");
            }
        }
        TextUtil.send(to, "<dark_gray>└" + border + "┘</dark_gray>");
    }

    /**
     * Derive a uppercase channel label ({@code ALPHA}, {@code BETA}, {@code SNAPSHOT})
     * from a version string — e.g. {@code "1.0.0-alpha.1"} → {@code "ALPHA"}.
     * Returns {@code null} when the version contains none of these words.
     */
    @Nullable
    public static String inferChannelFromVersion(@Nullable String version) {
        if (version == null || version.isBlank()) {
            return null;
        }
        String v = version.toLowerCase(Locale.ROOT);
        // The checks run in the order alpha, beta, snapshot, so "1.0-beta-SNAPSHOT" gives "BETA".
        if (v.contains("alpha")) {
            return "ALPHA";
        }
        if (v.contains("beta")) {
            return "BETA";
        }
        if (v.contains("snapshot")) {
            return "SNAPSHOT";
        }
        return null;
    }

    /** Visible length of a MiniMessage string — tags and escapes collapse to plain chars. */
    static int visibleLength(@Nullable String mm) {
        // This measures the rendered plain text, so tags add nothing and an escaped "\<" counts as
        // one character.
        if (mm == null || mm.isEmpty()) {
            return 0;
        }
        return PLAIN.serialize(MINI.deserialize(mm)).length();
    }

    /** Truncates long strings in the middle so we don't blow out the banner width. */
    @NotNull
    static String truncateMiddle(@Nullable String value, int maxVisible) {
        if (value == null || value.length() <= maxVisible) {
            return value == null ? "" : value;
        }
        if (maxVisible <= 1) {
            return "…";
        }
        // One of the maxVisible characters goes to the ellipsis, and the rest is split with the
        // odd character on the right. For example, 28 keeps 13 characters on the left and 14 on
        // the right.
        int keep = maxVisible - 1;
        int left = keep / 2;
        int right = keep - left;
        return value.substring(0, left) + "…" + value.substring(value.length() - right);
    }

    @NotNull
    static String truncateEnd(@Nullable String value, int maxVisible) {
        if (value == null || value.length() <= maxVisible) {
            return value == null ? "" : value;
        }
        if (maxVisible <= 1) {
            return "…";
        }
        int keep = maxVisible - 1;
        // This keeps the end of the value. For example, a limit of 32 keeps the last 31 characters
        // after "…".
        return "…" + value.substring(value.length() - keep);
    }

    private static int computeInnerWidth(String... rows) {
        int widest = MIN_INNER_WIDTH;
        for (String row : rows) {
            widest = Math.max(widest, visibleLength(row));
        }
        return Math.min(widest, MAX_INNER_WIDTH);
    }

    /**
     * Pads two MiniMessage rows so {@code left} hugs the opening border and {@code right}
     * hugs the closing border, with a gap of at least one space in the middle.
     */
    @NotNull
    private static String padBetween(@NotNull String left, @NotNull String right, int innerWidth) {
        int leftLen = visibleLength(left);
        int rightLen = visibleLength(right);
        int gap = innerWidth - leftLen - rightLen;
        if (gap < 1) {
            // Only the left side is shortened, so the "Renlaza" corner stays whole. The floor of 1
            // still leaves room for one visible character.
            left = shortenMiniLine(left, Math.max(1, innerWidth - rightLen - 1));
            leftLen = visibleLength(left);
            gap = innerWidth - leftLen - rightLen;
            if (gap < 1) {
                gap = 1;
            }
        }
        return left + repeat(' ', gap) + right;
    }

    @NotNull
    private static String padLeft(@NotNull String mm, int innerWidth) {
        int len = visibleLength(mm);
        int gap = innerWidth - len;
        // A row exactly at the target width passes through shortenMiniLine unchanged, because that
        // method's length check returns it as is.
        if (gap <= 0) {
            return shortenMiniLine(mm, innerWidth);
        }
        return mm + repeat(' ', gap);
    }

    /** Truncates a MiniMessage line by slicing the *plain* text, then re-escaping (loses per-run styling for that line). */
    @NotNull
    private static String shortenMiniLine(@NotNull String mm, int maxVisible) {
        String plain = PLAIN.serialize(MINI.deserialize(mm));
        if (plain.length() <= maxVisible) {
            return mm;
        }
        // Truncation works on plain text, so the line loses its own colours and is rewrapped in
        // white.
        return "<white>" + escapeMiniMessage(truncateMiddle(plain, maxVisible)) + "</white>";
    }

    @NotNull
    private static String safePlain(@Nullable String value, @NotNull String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        return value.trim();
    }

    /** Escapes a raw String so embedded MiniMessage-ish delimiters can't break parsing. */
    @NotNull
    private static String escapeMiniMessage(@NotNull String value) {
        // Backslashes must be doubled before '<' is escaped. In the other order, the backslash
        // added for '<' would itself be doubled, and the '<' would open a tag again.
        return value.replace("\\", "\\\\").replace("<", "\\<");
    }

    @NotNull
    private static String repeat(char c, int n) {
        // Zero or negative counts return "" rather than reaching String.repeat, which throws on a
        // negative count.
        if (n <= 0) return "";
        return String.valueOf(c).repeat(n);
    }
}
