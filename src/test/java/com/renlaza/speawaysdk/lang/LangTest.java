/*
 * Checks three pieces of text handling. The first is the colour tags that Palette.mini() adds to
 * MiniMessage. The second is ColorSchemeResolver, used with an otherwise plain MiniMessage. The
 * third is how LanguageMessage splits a leading options tag from the message text. Palette.install
 * changes shared state that later Palette.mini() calls read, so defaults() reinstalls the default
 * palette after every test. colorOf finds the colour of a given text run, and plain flattens a
 * component so an unknown tag shows up as literal text.
 */
package com.renlaza.speawaysdk.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import de.exlll.configlib.YamlConfigurations;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangTest {

    @AfterEach
    void defaults() {
        // The cast picks the Map overload of install; otherwise a bare null would be ambiguous
        // with the ColorSchemeConfig overload. Installing null puts the defaults back.
        Palette.install((Map<String, String>) null);
    }

    /** Colour of the first character whose text is {@code text}. */
    private static TextColor colorOf(Component c, String text) {
        // Searches depth-first, checking a node before its children. It returns the colour of the
        // first TextComponent whose whole content equals text, or null if none matches or the
        // match has no colour.
        if (c instanceof TextComponent t && t.content().equals(text)) return c.color();
        for (Component child : c.children()) {
            TextColor found = colorOf(child, text);
            if (found != null) return found;
        }
        return null;
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    @Test
    void paletteTagsRenderAndInstallReachesLaterMiniUsers(@TempDir Path dir) throws Exception {
        Component c = Palette.mini().deserialize("<primary>P</primary><rare>R</rare><brand>Hi</brand> there");
        assertEquals(TextColor.fromHexString("#ffaa00"), colorOf(c, "P"));
        assertEquals(TextColor.fromHexString("#c792ea"), colorOf(c, "R"));
        // <brand> is a gradient from brand-from; </brand> closes it, so " there" stays plain.
        assertEquals(TextColor.fromHexString("#ffaa00"), colorOf(c, "H"));
        assertNull(colorOf(c, " there"));
        assertEquals("PRHi there", plain(c));

        // Keys match regardless of case and values are trimmed, so "PRIMARY" set to " #112233 "
        // sets the primary tag to #112233. Keys not named here, such as accent, keep their default
        // of #ff8833.
        Palette.install(Map.of("PRIMARY", " #112233 ", "bad", "not-a-colour"));
        assertEquals(TextColor.fromHexString("#112233"), colorOf(Palette.mini().deserialize("<primary>P"), "P"));
        assertEquals("#112233", Palette.hex("Primary"));
        assertEquals("#ff8833", Palette.hex("accent"));
        // An invalid value leaves that tag unknown, so it stays literal text.
        assertEquals("<bad>x", plain(Palette.mini().deserialize("<bad>x")));

        // A scheme file loaded through ConfigLib keeps the defaults for keys it doesn't name.
        Path file = dir.resolve("colors.yml");
        // The file names only primary and brand-from, so accent must still come out as its
        // default.
        Files.writeString(file, "colors:\n  primary: '#010203'\n  brand-from: '#0000ff'\n");
        ColorSchemeConfig scheme = YamlConfigurations.load(file, ColorSchemeConfig.class);
        Palette.install(scheme);
        Component after = Palette.mini().deserialize("<primary>P</primary><accent>A</accent><brand>B");
        assertEquals(TextColor.fromHexString("#010203"), colorOf(after, "P"));
        assertEquals(TextColor.fromHexString("#ff8833"), colorOf(after, "A"));
        assertEquals(TextColor.fromHexString("#0000ff"), colorOf(after, "B"));
    }

    @Test
    void schemeResolverResolvesSchemeNamesAndDefaults() {
        ColorSchemeConfig scheme = new ColorSchemeConfig();
        // The scheme name "Ocean" is used through the tag <ocean>, so tag lookup ignores case.
        scheme.getColors().put("Ocean", "#0077be");
        scheme.getColors().put("broken", "#zzz");
        MiniMessage plainMini = MiniMessage.miniMessage();
        Component c = plainMini.deserialize("<ocean>O</ocean><broken>B", ColorSchemeResolver.of(scheme));
        assertEquals(TextColor.fromHexString("#0077be"), colorOf(c, "O"));
        // "#zzz" is not a colour, so <broken> stays literal and the plain text is "O<broken>B".
        assertEquals("O<broken>B", plain(c));

        // The empty resolver still knows the default names, such as warn (#ffd466), but not scheme
        // names like ocean.
        Component d = plainMini.deserialize("<warn>W</warn><ocean>X", ColorSchemeResolver.empty());
        assertEquals(TextColor.fromHexString("#ffd466"), colorOf(d, "W"));
        assertEquals("W<ocean>X", plain(d));
    }

    @Test
    void languageMessageSplitsOptionsFromText() {
        // Leading spaces, the tag's case and the space after the tag are all dropped. The
        // "[type=title]" form sets the type as well.
        LanguageMessage bar = LanguageMessage.of("  [ActionBar] <good>Saved");
        assertEquals(MessageOptions.Type.ACTIONBAR, bar.options().type());
        assertEquals("<good>Saved", bar.text());
        assertEquals(MessageOptions.Type.TITLE, LanguageMessage.of("[type=title]Hi").options().type());

        // Without a valid options tag, the text is kept whole.
        for (String raw : new String[] {"Hello", "[Shop] Welcome", "[] x", "[unclosed x"}) {
            LanguageMessage m = LanguageMessage.of(raw);
            assertSame(MessageOptions.DEFAULT, m.options());
            assertEquals(raw, m.text());
        }

        // In list form, a first line holding only the tag is dropped. The other lines are joined
        // with <newline>, and the null line becomes an empty line, hence the two <newline> tags in
        // a row.
        LanguageMessage block = LanguageMessage.of(Arrays.asList("[title]", "a", null, "b"));
        assertEquals(MessageOptions.Type.TITLE, block.options().type());
        assertEquals("a<newline><newline>b", block.text());
        LanguageMessage inline = LanguageMessage.of(Arrays.asList("[chat] one", "two"));
        assertEquals("one<newline>two", inline.text());
        // "[Shop]" is not an options tag, so the whole first line is kept as text.
        LanguageMessage untagged = LanguageMessage.of(Arrays.asList("[Shop] one", "two"));
        assertSame(MessageOptions.DEFAULT, untagged.options());
        assertEquals("[Shop] one<newline>two", untagged.text());
    }
}
