package com.renlaza.speawaysdk.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language string is either a single line or a multi-line block, optionally
 * prefixed with a {@code [...]} options tag that is parsed into {@link MessageOptions}.
 *
 * <p>Internally both forms normalise to a single joined string with the tag stripped.
 * For multi-line blocks the first element carries the tag and all lines are joined
 * with the {@code <newline>} token.
 */
public final class LanguageMessage {

    private final MessageOptions options;
    /** Content with the leading options tag stripped. Empty when the source
     * had no real content. */
    private final String text;

    private LanguageMessage(@NotNull MessageOptions options, @NotNull String text) {
        this.options = options;
        this.text = text;
    }

    /**
     * Parse a single-line wire string. Null or blank input yields an empty message
     * with the default options.
     */
    @NotNull
    public static LanguageMessage of(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return new LanguageMessage(MessageOptions.DEFAULT, "");
        }
        MessageOptions options = MessageOptions.parse(raw);
        String content = MessageOptions.stripOptions(raw);
        return new LanguageMessage(options, content);
    }

    /**
     * Parse a multi-line wire value (a list of lines). The first element's tag
     * (if present) sets the options for the whole block; all lines are joined with
     * the {@code <newline>} token.
     */
    @NotNull
    public static LanguageMessage of(@NotNull List<String> lines) {
        if (lines.isEmpty()) {
            return new LanguageMessage(MessageOptions.DEFAULT, "");
        }

        // Pull tag options from the first element — null/blank lines skip the strip.
        String first = lines.get(0);
        MessageOptions options = MessageOptions.DEFAULT;
        List<String> content = lines;
        // A leading '[' after any leading whitespace marks an options tag. Without it, every line,
        // including the first, stays content and the default options apply.
        if (first != null && !first.isBlank() && first.stripLeading().charAt(0) == '[') {
            options = MessageOptions.parse(first);
            String stripped = MessageOptions.stripOptions(first);
            // Build effective line list: stripped first (only if non-blank), then the rest.
            content = stripped.isBlank()
                    ? lines.subList(1, lines.size())
                    : joinLines(stripped, lines.subList(1, lines.size()));
        }

        // Null lines become empty strings, so they still add a <newline> and later lines keep
        // their positions.
        String joined = content.stream()
                .map(s -> s == null ? "" : s)
                .collect(Collectors.joining("<newline>"));

        return new LanguageMessage(options, joined);
    }

    @NotNull
    private static List<String> joinLines(@NotNull String first, @NotNull List<String> rest) {
        List<String> out = new ArrayList<>(rest.size() + 1);
        out.add(first);
        out.addAll(rest);
        return out;
    }

    @NotNull
    public MessageOptions options() {
        return options;
    }

    /** The effective content after the tag has been stripped. Single-line strings
     * return their text as-is; multi-line blocks return all lines joined by
     * {@code <newline>}. */
    @NotNull
    public String text() {
        return text;
    }

    /**
     * Whitespace-only text counts as empty. A block of blank lines still holds <newline> tokens,
     * so it is not empty.
     */
    public boolean isEmpty() {
        return text.isBlank();
    }

    @Override
    public String toString() {
        return "LanguageMessage{type=" + options.type() + ", text='" + text + "'}";
    }
}
