package com.renlaza.speawaysdk.lang;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options carried by a leading {@code [...]} tag on a language string, such as
 * {@code "[actionbar] <good>Saved"}. The tag names the display type, as {@code [actionbar]}
 * or {@code [type=actionbar]}; matching ignores case, {@code -} and {@code _}.
 *
 * <p>Only a tag that parses in full counts: {@code "[Shop] Welcome"} has no options tag and
 * keeps its text. Without a tag the options are {@link #DEFAULT} (chat).
 */
public final class MessageOptions {

    /** Where a message is shown. */
    public enum Type {
        CHAT,
        ACTIONBAR,
        TITLE
    }

    private static final Map<Type, MessageOptions> BY_TYPE = new EnumMap<>(Type.class);

    static {
        for (Type type : Type.values()) {
            BY_TYPE.put(type, new MessageOptions(type));
        }
    }

    /** Chat, the options of a string without a tag. */
    public static final MessageOptions DEFAULT = BY_TYPE.get(Type.CHAT);

    private final Type type;

    private MessageOptions(@NotNull Type type) {
        this.type = type;
    }

    /** Parse the leading options tag of {@code raw}; {@link #DEFAULT} when it has none. */
    @NotNull
    public static MessageOptions parse(@Nullable String raw) {
        Type type = tagType(raw);
        return type == null ? DEFAULT : BY_TYPE.get(type);
    }

    /** {@code raw} without its leading options tag and the whitespace after it; unchanged when it has none. */
    @NotNull
    public static String stripOptions(@Nullable String raw) {
        if (raw == null) return "";
        if (tagType(raw) == null) return raw;
        return raw.substring(raw.indexOf(']') + 1).stripLeading();
    }

    @NotNull
    public Type type() {
        return type;
    }

    @Override
    public String toString() {
        return "MessageOptions{type=" + type + "}";
    }

    /** The type named by a leading tag, or null when the string doesn't start with a valid one. */
    @Nullable
    private static Type tagType(@Nullable String raw) {
        if (raw == null) return null;
        String s = raw.stripLeading();
        int end = s.indexOf(']');
        if (!s.startsWith("[") || end < 0) return null;
        String body = s.substring(1, end).trim();
        if (body.regionMatches(true, 0, "type=", 0, 5)) body = body.substring(5).trim();
        String name = body.replace("-", "").replace("_", "").toUpperCase(Locale.ROOT);
        for (Type type : Type.values()) {
            if (type.name().equals(name)) return type;
        }
        return null;
    }
}
