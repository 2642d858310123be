/*
 * Exercises VelocityMessagesMerger on a temporary data directory, using the test classpath as the
 * plugin jar: a first merge copies the bundled proxy-messages.yml byte for byte, a second keeps
 * the user's values while adding missing keys and overwriting listed ones, and an unknown language
 * only logs a warning.
 */
package com.renlaza.speawaysdk.velocity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renlaza.speawaysdk.velocity.locale.VelocityMessagesMerger;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class VelocityLocaleTest {

    private static final String FILE = "proxy-messages.yml";

    @Test
    void bundledLocaleIsCopiedThenMergedIntoTheUsersFile(@TempDir Path dataDirectory) throws IOException {
        List<String> warnings = new ArrayList<>();
        Logger logger = Logger.getAnonymousLogger();
        // Without parent handlers the anonymous logger sends records only to this handler, so the
        // list holds exactly the messages the merger logged.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ClassLoader jar = getClass().getClassLoader();
        Path active = dataDirectory.resolve("locale/en/" + FILE);

        VelocityMessagesMerger.mergeBundledIntoActive(jar, dataDirectory, "en", FILE, logger);
        try (InputStream bundled = jar.getResourceAsStream("locale/en/" + FILE)) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(active));
        }

        Files.writeString(active, """
                prefix: '<red>[Mine]'
                join-message: 'Hi {player}'
                motd:
                  title: Old title
                """);
        // motd.title is listed, so the bundled "Network v2" replaces the user's "Old title";
        // prefix is not listed and keeps the user's value, and motd.footer, absent from the user's
        // file, is added from the bundle. The expected map holds the user's join-message text
        // under joinMessage, with no join-message key left.
        VelocityMessagesMerger.mergeBundledIntoActive(jar, dataDirectory, "en", FILE, List.of("motd.title"), logger);
        Map<String, Object> merged = new Yaml().load(Files.readString(active));
        assertEquals(Map.of("prefix", "<red>[Mine]", "joinMessage", "Hi {player}",
                "motd", Map.of("title", "Network v2", "footer", "Have fun")), merged);

        // A language the jar doesn't bundle: warned, and no file is made.
        VelocityMessagesMerger.mergeBundledIntoActive(jar, dataDirectory, "xx", FILE, logger);
        assertFalse(Files.exists(dataDirectory.resolve("locale/xx/" + FILE)));
        assertEquals(List.of("Missing bundled locale: locale/xx/" + FILE), warnings);
    }
}
