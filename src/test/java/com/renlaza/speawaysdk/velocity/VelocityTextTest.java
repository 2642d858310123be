/*
 * Checks that VelocityTextUtil resolves the SDK's palette tags such as accent, primary and bad to
 * the colours from Palette.hex in parse, send to one player and broadcast to all, comparing each
 * component's colour and plain text.
 */
package com.renlaza.speawaysdk.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renlaza.speawaysdk.lang.Palette;
import com.renlaza.speawaysdk.velocity.util.VelocityTextUtil;
import java.nio.file.Path;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.velocity.StandInProxy;
import standin.velocity.StandInProxyPlayer;

class VelocityTextTest {

    /**
     * Builds the expected colour from the same palette entry the tag should resolve to.
     */
    private static TextColor color(String key) {
        return TextColor.fromHexString(Palette.hex(key));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Test
    void paletteTagsRenderInParseSendAndBroadcast(@TempDir Path root) {
        StandInProxy proxy = StandInProxy.start(root);
        try {
            StandInProxyPlayer steve = proxy.addPlayer("Steve");
            StandInProxyPlayer alex = proxy.addPlayer("Alex");

            assertEquals(color("accent"), VelocityTextUtil.parse("<accent>Shop").color());

            VelocityTextUtil.send(steve, "<primary>Welcome");
            Component welcome = steve.messages().get(0);
            assertEquals("Welcome", plain(welcome));
            assertEquals(color("primary"), welcome.color());

            // The unparsed placeholder fills <time> with "5m" as literal text; the broadcast must
            // reach both players, so each one's last message is checked.
            VelocityTextUtil.broadcast(proxy, "<bad>Restart in <time>", Placeholder.unparsed("time", "5m"));
            for (StandInProxyPlayer player : List.of(steve, alex)) {
                Component restart = player.messages().getLast();
                assertEquals("Restart in 5m", plain(restart));
                assertEquals(color("bad"), restart.color());
            }
            // Alex got only the broadcast, so send reached Steve alone.
            assertEquals(1, alex.messages().size());
        } finally {
            proxy.shutdown();
        }
    }
}
