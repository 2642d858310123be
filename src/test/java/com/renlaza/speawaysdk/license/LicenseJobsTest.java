/*
 * Tests the licence helpers of PluginBase inside a StandInServer, with a LicenseServerStandIn that
 * refuses every check with HTTP_403. Each test writes its own plugin jar (plugin.yml, optionally
 * bbb_license.key and a fail-enable marker), loads it, and calls DemoPlugin's wrappers around the
 * protected helpers. startServers must run before load, because it points the verify URL system
 * property at the local licence server. tearDown stops whatever was started and clears both system
 * properties, so no test affects the next. The cache codec, PluginGuard, banner, instance ids and
 * integrity manifest are also driven directly.
 */
package com.renlaza.speawaysdk.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.RenlazaSDK;
import com.renlaza.speawaysdk.core.PluginBase;
import com.renlaza.speawaysdk.dialog.DialogFactory;
import com.renlaza.speawaysdk.guard.PluginGuard;
import com.renlaza.speawaysdk.gui.GuiFactory;
import com.renlaza.speawaysdk.gui.impl.TriumphGuiFactory;
import com.renlaza.speawaysdk.license.impl.InstanceIds;
import com.renlaza.speawaysdk.license.impl.IntegrityManifestVerifier;
import com.renlaza.speawaysdk.license.impl.LicenseCacheCodec;
import com.renlaza.speawaysdk.license.impl.LicenseSeal;
import com.renlaza.speawaysdk.messaging.MessagingBackend;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.license.LicenseServerStandIn;
import standin.paper.StandInServer;

/** The licence helpers of PluginBase, run in the stand-in server against the refusing licence-server stand-in. */
class LicenseJobsTest {

    /**
     * The upper-case form of the key. A jar holding the same key in lower case still sends exactly
     * this form, as the refused-init test checks.
     */
    static final String KEY = "SP-ABCD-EFGH-IJKL-MNOP";

    /** A plugin built on the SDK; its jar (made per test) carries plugin.yml and bbb_license.key. */
    public static final class DemoPlugin extends PluginBase {
        /**
         * A thread-safe list, because the licence callback adds results while the test thread
         * polls the list through tickUntil.
         */
        final List<LicenseInitResult> results = new CopyOnWriteArrayList<>();

        @Override
        protected void onPluginEnable() {
            // A jar entry named fail-enable makes enabling throw. This lets a test check that the
            // failure is logged, that the plugin ends up disabled, and that onPluginDisable still
            // runs.
            if (getResource("fail-enable") != null) {
                throw new IllegalStateException("boom");
            }
        }

        @Override
        protected void onPluginDisable() {
            // Tests look for this line to prove that onPluginDisable ran.
            log().info("cleaned up");
        }

        /**
         * The following one-line wrappers expose protected PluginBase helpers to the test class,
         * which sits in the same package.
         */
        void initWhenReady(int port) { initLicenseWhenReady("demo-product", port, results::add); }
        CompletableFuture<LicenseInitResult> init(int port) { return initLicense("demo-product", port); }
        void failure(LicenseResult r) { logLicenseFailure(r); }
        void success(LicenseResult r) { logLicenseSuccess(r); }
        LicenseVerifyScheduler schedule(LicenseManager m, Consumer<LicenseResult> l) { return startLicenseScheduler(m, l); }
    }

    @TempDir Path tmp;
    StandInServer server;
    LicenseServerStandIn licenceServer;

    @AfterEach
    void tearDown() {
        // Both null checks are needed because some tests start neither server, or only the plugin
        // server.
        if (server != null) server.stop();
        if (licenceServer != null) licenceServer.close();
        System.clearProperty(LicenseConfig.VERIFY_URL_PROPERTY);
        System.clearProperty(LicenseVerifyScheduler.INTERVAL_PROPERTY);
    }

    private void startServers() throws IOException {
        // Port 0 lets the licence server take any free port. verifyUrl then reports the URL it
        // actually bound to.
        licenceServer = LicenseServerStandIn.start(0);
        System.setProperty(LicenseConfig.VERIFY_URL_PROPERTY, licenceServer.verifyUrl());
        server = StandInServer.start(tmp.resolve("server"));
    }

    /** Loads a plugin jar named {@code name}; {@code key} null leaves bbb_license.key out. */
    private DemoPlugin load(String name, String version, String key, boolean failEnable) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        // The version is quoted so that YAML keeps values like 1.0.0 as strings.
        entries.put("plugin.yml", "name: " + name + "\nversion: '" + version + "'\nmain: " + DemoPlugin.class.getName() + "\n");
        // The key is written with a trailing newline, yet the requests still carry the bare key.
        if (key != null) entries.put("bbb_license.key", key + "\n");
        if (failEnable) entries.put("fail-enable", "");
        // Each jar gets its own directory, so loadPlugins(dir) returns just that plugin at index
        // 0.
        Path dir = Files.createDirectories(tmp.resolve("jars").resolve(name));
        writeJar(dir.resolve(name + ".jar"), entries);
        return (DemoPlugin) server.loadPlugins(dir).get(0);
    }

    private static void writeJar(Path jar, Map<String, ?> entries) throws IOException {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                out.putNextEntry(new JarEntry(e.getKey()));
                // A byte[] is written raw and anything else is written as its UTF-8 text. This
                // lets the integrity test mix class bytes with a text manifest in one jar.
                out.write(e.getValue() instanceof byte[] b ? b : e.getValue().toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    private List<String> logSince(int from) {
        // The mark passed in should be an earlier server.log().size(), so the returned view holds
        // only the lines logged since then.
        List<String> log = server.log();
        return log.subList(from, log.size());
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** Job 1: enable/disable through onPluginEnable/onPluginDisable; a failing enable is logged and disables. */
    @Test
    void pluginEnablesDisablesAndAFailingEnableDisablesIt() throws IOException {
        startServers();
        DemoPlugin ok = load("LifeDemo", "1.0.0", KEY, false);
        assertTrue(ok.isEnabled());
        server.getPluginManager().disablePlugin(ok);
        assertTrue(has(server.log(), "[LifeDemo] cleaned up"));

        DemoPlugin broken = load("BrokenDemo", "1.0.0", KEY, true);
        // The throwing enable leaves the plugin disabled, logs "Plugin failed to enable: boom"
        // under its prefix, and still logs the disable hook's line.
        assertFalse(broken.isEnabled());
        assertTrue(has(server.log(), "[BrokenDemo] Plugin failed to enable: boom"));
        assertTrue(has(server.log(), "[BrokenDemo] cleaned up"));
    }


    /** Job 1: a plugin jar that depends on RenlazaSDK loads and enables after it, though its jar name sorts first. */
    @Test
    void aDependentPluginJarLoadsAndEnablesAfterRenlazaSdk() throws IOException {
        // This test uses no licence checks, so the licence server is not started.
        server = StandInServer.start(tmp.resolve("server"));
        Path dir = Files.createDirectories(tmp.resolve("jars"));
        // "Addon" sorts before the SDK's jar name, so only its depend entry can make it load and
        // enable second.
        writeJar(dir.resolve("Addon-1.0.0.jar"), Map.of("plugin.yml",
                "name: Addon\nversion: '1.0.0'\nmain: " + DemoPlugin.class.getName() + "\ndepend: [RenlazaSDK]\n"));
        writeJar(dir.resolve("RenlazaSDK-1.0.0.jar"), Map.of("plugin.yml",
                "name: RenlazaSDK\nversion: 1.0.0\nmain: " + RenlazaSDK.class.getName() + "\n"));
        assertEquals(List.of("RenlazaSDK", "Addon"), server.loadPlugins(dir).stream().map(p -> p.isEnabled() ? p.getName() : "-").toList());
        // Picks the plugin name out of each "Enabling <name> v<version>" log line; 9 is the length
        // of "Enabling ".
        assertEquals(List.of("RenlazaSDK", "Addon"), server.log().stream().filter(l -> l.contains("] Enabling "))
                .map(l -> l.substring(l.indexOf("Enabling ") + 9, l.lastIndexOf(" v"))).toList());
    }
    /**
     * Job 2: initLicenseWhenReady reaches the licence-server stand-in, which refuses; the callback
     * gets one invalid result (no activation loop, no guard registration) and logLicenseFailure
     * prints the port resolved by that run and the guidance lines.
     */
    @Test
    void initWhenReadyIsRefusedAndTheFailureIsLoggedWithItsPort() throws IOException {
        startServers();
        // The key is given in lower case here, while the request is expected to carry the
        // upper-case KEY.
        DemoPlugin plugin = load("KeyDemo", "1.0.0", "sp-abcd-efgh-ijkl-mnop", false);
        // Port 0 is passed, but the request below reports 25565, the port this run resolved.
        plugin.initWhenReady(0);
        assertTrue(server.tickUntil(() -> !plugin.results.isEmpty(), Duration.ofSeconds(15)));
        // Forty more ticks after the first result give any retry time to show up. Exactly one
        // result and one request prove there is no activation loop.
        server.tick(40);

        assertEquals(1, plugin.results.size());
        LicenseResult result = plugin.results.get(0).licenseResult();
        assertFalse(result.valid());
        assertEquals(LicenseStatus.UNKNOWN, result.status());
        assertEquals("HTTP_403", result.reason());
        List<String> requests = licenceServer.requests();
        assertEquals(1, requests.size(), requests.toString());
        // The request JSON carries the key, the product and the port, the port as a quoted string.
        assertTrue(requests.get(0).contains("\"key\":\"" + KEY + "\"") && requests.get(0).contains("\"product\":\"demo-product\"")
                && requests.get(0).contains("\"port\":\"25565\""), requests.get(0));
        // A refused check registers no guard, so the guard under the lower-cased plugin name stays
        // closed.
        assertFalse(PluginGuard.isOpen("keydemo"));

        // Records the log size first, so only the lines that logLicenseFailure writes are checked.
        int mark = server.log().size();
        plugin.failure(result);
        List<String> lines = logSince(mark);
        assertTrue(has(lines, "[License] UNKNOWN: HTTP_403"), lines.toString());
        assertTrue(has(lines, "[License] Last resolved server_port=25565"), lines.toString());
        assertTrue(has(lines, "[License] The license server refused the check (HTTP_403)"), lines.toString());
    }

    /** Job 2: a missing or malformed key is reported without a request; an unreachable server without grace is NETWORK_ERROR. */
    @Test
    void keyProblemsMakeNoRequestAndAnUnreachableServerIsANetworkError() throws Exception {
        startServers();
        DemoPlugin missing = load("NoKeyDemo", "1.0.0", null, false);
        DemoPlugin malformed = load("BadKeyDemo", "1.0.0", "SP-1234", false);
        // A missing key fails synchronously: init throws before returning any future, and no
        // request is sent.
        assertEquals("bbb_license.key not found in JAR resources.",
                assertThrows(IllegalStateException.class, () -> missing.init(25565)).getMessage());
        assertTrue(assertThrows(IllegalStateException.class, () -> malformed.init(25565)).getMessage()
                .contains("must contain a Renlaza license key"));
        assertTrue(licenceServer.requests().isEmpty());

        int closedPort;
        // Binds a free loopback port and closes it straight away, leaving a port with no listener
        // for the verify URL.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Set after startServers and before this plugin loads, so only OfflineDemo points at the
        // closed port.
        System.setProperty(LicenseConfig.VERIFY_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/api/v1/verify");
        DemoPlugin keyed = load("OfflineDemo", "1.0.0", KEY, false);
        // The timeout makes a hung check fail the test instead of blocking it. With no grace
        // period, the connection failure comes back as NETWORK_ERROR.
        LicenseResult offline = keyed.init(25565).get(15, TimeUnit.SECONDS).licenseResult();
        assertFalse(offline.valid());
        assertEquals(LicenseStatus.NETWORK_ERROR, offline.status());
    }

    /** Job 4: the scheduler re-verifies on its interval, hands results to the listener, and stops with the plugin. */
    @Test
    void schedulerReverifiesOnItsIntervalAndStopsWithThePlugin() throws Exception {
        startServers();
        // PT0.2S is an ISO-8601 duration of 200 ms, read by the scheduler as its re-verify
        // interval.
        System.setProperty(LicenseVerifyScheduler.INTERVAL_PROPERTY, "PT0.2S");
        DemoPlugin plugin = load("TickDemo", "1.0.0", KEY, false);
        // The manager is taken from the init result even though that licence was refused.
        LicenseManager manager = plugin.init(25565).get(15, TimeUnit.SECONDS).manager();
        List<LicenseResult> seen = new CopyOnWriteArrayList<>();
        LicenseVerifyScheduler scheduler = plugin.schedule(manager, seen::add);
        assertEquals(Duration.ofMillis(200), scheduler.interval());
        // At least two results show that the check repeats, not just the first run. Every result
        // is refused, because the licence server refuses everything.
        assertTrue(server.tickUntil(() -> seen.size() >= 2, Duration.ofSeconds(15)));
        assertTrue(seen.stream().allMatch(r -> !r.valid() && r.status() == LicenseStatus.UNKNOWN));

        server.getPluginManager().disablePlugin(plugin);
        assertFalse(scheduler.isRunning());
        int requests = licenceServer.requests().size();
        // 600 ms covers three 200 ms intervals. An unchanged request count proves that disabling
        // the plugin stopped the scheduler.
        Thread.sleep(600);
        assertEquals(requests, licenceServer.requests().size());
    }

    /**
     * Jobs 3 and 5: the cache codec (made directly, behind the check) and the guard's hand-outs:
     * real services only for a registered plugin whose cache and seal hold; no-op ones for a plain,
     * tampered, other-key or expired cache, a missing seal, an unregistered or a disabled plugin.
     */
    @Test
    void guardHandsOutRealServicesOnlyWhileCacheAndSealHold() throws Exception {
        // The tokenHash is the first 16 hex characters of SHA-256(KEY). %d is filled with
        // graceUntilMillis.
        String json = "{\"tokenHash\":\"" + sha256(KEY).substring(0, 16) + "\",\"bearerToken\":\"eyJhbGciOiJFZERTQSJ9.x.y\",\"graceUntilMillis\":%d}";
        // A grace period ending one hour (3,600,000 ms) from now.
        String good = json.formatted(System.currentTimeMillis() + 3_600_000L);
        byte[] sealed = LicenseCacheCodec.encrypt(good, KEY);
        assertTrue(LicenseCacheCodec.isEncrypted(sealed));
        // ISO_8859_1 maps each byte to one char, so this checks byte by byte that the field name
        // never appears in the sealed bytes.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("tokenHash"));
        assertEquals(good, LicenseCacheCodec.decrypt(sealed, KEY));
        // Decrypting with a different key must throw rather than return text.
        assertThrows(RuntimeException.class, () -> LicenseCacheCodec.decrypt(sealed, "SP-ZZZZ-EFGH-IJKL-MNOP"));

        startServers();
        DemoPlugin plugin = load("GuardDemo", "1.0.0", KEY, false);
        GuiFactory gui = new TriumphGuiFactory();
        DialogFactory dialogs = DialogFactory.create(plugin.getLogger(), plugin);
        MessagingBackend messaging = new MessagingBackend() {
            public boolean isActive() { return true; }
            public void publish(String channel, byte[] payload) { }
            public void subscribe(String channel, Consumer<byte[]> handler) { }
            public void shutdown() { }
        };
        // The guard reads the cache file named license-<product>.cache in the plugin's data
        // folder.
        Path cache = plugin.getDataFolder().toPath().resolve("license-demo-product.cache");
        Files.createDirectories(cache.getParent());
        // Sets a seal for guarddemo that runs one hour ahead. The guard needs both this seal and a
        // valid cache to open.
        LicenseSeal.set("guarddemo", KEY, "eyJhbGciOiJFZERT", System.currentTimeMillis() + 3_600_000L);

        byte[] tampered = sealed.clone();
        // Flips the lowest bit of the third-from-last byte, so decryption must reject the file.
        tampered[tampered.length - 3] ^= 1;
        Map<String, byte[]> refused = new LinkedHashMap<>();
        refused.put("plain", good.getBytes(StandardCharsets.UTF_8));
        refused.put("tampered", tampered);
        // This cache is consistent under the other key, with a matching tokenHash, but is
        // registered under KEY, so it must be refused.
        refused.put("other key", LicenseCacheCodec.encrypt(good.replace(sha256(KEY).substring(0, 16), sha256("SP-ZZZZ-EFGH-IJKL-MNOP").substring(0, 16)), "SP-ZZZZ-EFGH-IJKL-MNOP"));
        // The grace period ended one second ago.
        refused.put("past grace", LicenseCacheCodec.encrypt(json.formatted(System.currentTimeMillis() - 1000L), KEY));
        for (Map.Entry<String, byte[]> e : refused.entrySet()) {
            Files.write(cache, e.getValue());
            // Each pass rewrites the file and registers again. Registration uses the name
            // "GuardDemo", while lookups use the lower-case id "guarddemo".
            PluginGuard.register("GuardDemo", cache, KEY);
            assertFalse(PluginGuard.isOpen("guarddemo"), e.getKey());
            // A closed guard hands back a substitute instead of the factory passed in.
            assertNotEquals(gui, PluginGuard.guiFactory("guarddemo", gui), e.getKey());
        }

        Files.write(cache, sealed);
        PluginGuard.register("GuardDemo", cache, KEY);
        // With a valid cache and seal, each lookup returns the very instance it was given.
        assertSame(gui, PluginGuard.guiFactory("guarddemo", gui));
        assertSame(dialogs, PluginGuard.dialogs("guarddemo", dialogs));
        assertSame(messaging, PluginGuard.messaging("guarddemo", messaging));
        // An id that was never registered still gets a substitute.
        assertNotEquals(gui, PluginGuard.guiFactory("otherplugin", gui));

        LicenseSeal.clear("guarddemo");
        // recheck looks at the seal again without re-registering. Clearing the seal closes the
        // guard, and setting it again reopens it.
        PluginGuard.recheck("guarddemo");
        assertFalse(PluginGuard.isOpen("guarddemo"));
        LicenseSeal.set("guarddemo", KEY, "eyJhbGciOiJFZERT", System.currentTimeMillis() + 3_600_000L);
        PluginGuard.recheck("guarddemo");
        assertTrue(PluginGuard.isOpen("guarddemo"));

        server.getPluginManager().disablePlugin(plugin);
        // Disabling the plugin closes its guard, so the lookups from here on return no-op
        // substitutes.
        assertFalse(PluginGuard.isOpen("guarddemo"));
        assertNotEquals(dialogs, PluginGuard.dialogs("guarddemo", dialogs));
        MessagingBackend noop = PluginGuard.messaging("guarddemo", messaging);
        assertFalse(noop.isActive());
        // The no-op messaging reports itself inactive, and publishToPlayer returns without
        // throwing.
        noop.publishToPlayer(java.util.UUID.randomUUID(), "chat", new byte[1]);
    }

    /** Job 6: the framed banner for a valid result (made directly), nothing for an invalid one; channel inference. */
    @Test
    void bannerForAValidResultOnly() throws IOException {
        startServers();
        DemoPlugin plugin = load("BannerDemo", "2.1.0-beta.3", KEY, false);
        int mark = server.log().size();
        // A tag-like name such as "Alex <red>" is printed literally, not read as markup.
        plugin.success(LicenseResult.active("renlaza", new LicenseMetadata("Alex <red>", null, "renlaza")));
        // Keeps only the box lines, picked out by their box-drawing characters. A valid result
        // gives seven of them.
        List<String> box = logSince(mark).stream().filter(l -> l.contains("│") || l.contains("┌") || l.contains("└")).toList();
        assertEquals(7, box.size(), box.toString());
        // The version "2.1.0-beta.3" is shown with the channel BETA that is inferred from it.
        assertTrue(has(box, "BannerDemo") && has(box, "Speaway") && has(box, "v2.1.0-beta.3  BETA")
                && has(box, "Licensed to: Alex <red>") && has(box, "Your key has been verified."), box.toString());
        // Strips each line's log prefix up to the first box character. Then all the lines must
        // have the same length, which means the frame is aligned.
        assertEquals(1, box.stream().map(l -> l.replaceFirst("^.*?(?=[│┌└])", "").length()).distinct().count(), box.toString());

        mark = server.log().size();
        // The result is invalid, so nothing is printed at all.
        plugin.success(LicenseResult.invalid(LicenseStatus.REVOKED, "api:verify:LICENSE_REVOKED"));
        assertTrue(logSince(mark).isEmpty());

        // The channel comes from the version suffix; a plain release version gives null.
        assertEquals("ALPHA", LicenseBannerPrinter.inferChannelFromVersion("1.0.0-alpha.1"));
        assertEquals("SNAPSHOT", LicenseBannerPrinter.inferChannelFromVersion("3.0-SNAPSHOT"));
        assertNull(LicenseBannerPrinter.inferChannelFromVersion("1.0.0"));
    }

    /** Job 7: one stable instance id per installation; the integrity manifest holds for the built jar only. */
    @Test
    void instanceIdsAndIntegrityManifest() throws Exception {
        Path plugins = tmp.resolve("plugins");
        // Two caches in sibling plugin folders resolve to one id, which is kept in instance.id in
        // their shared parent.
        String id = InstanceIds.resolve(plugins.resolve("A/license-a.cache"));
        assertEquals(id, InstanceIds.resolve(plugins.resolve("B/license-b.cache")));
        assertEquals(id, Files.readString(plugins.resolve("instance.id")).strip());
        // Once instance.id is overwritten with "short", resolve no longer returns the first id.
        Files.writeString(plugins.resolve("instance.id"), "short");
        assertNotEquals(id, InstanceIds.resolve(plugins.resolve("A/license-a.cache")));

        byte[] salt = IntegrityManifestVerifier.defaultBuildSalt();
        Map<String, byte[]> classes = new LinkedHashMap<>();
        classes.put("demo/B.class", new byte[] {1, 2, 3});
        classes.put("demo/A.class", new byte[] {4, 5});
        StringBuilder hashes = new StringBuilder();
        // Builds the manifest the verifier expects: one name=SHA-256 line per class, sorted by
        // name through a TreeSet, so demo/A.class comes first.
        for (String name : new ArrayList<>(new java.util.TreeSet<>(classes.keySet()))) {
            hashes.append(name).append('=').append(sha256(classes.get(name))).append('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        // The last line is hmac= followed by the HMAC-SHA256 of all the hash lines, keyed with the
        // build salt.
        String manifest = hashes + "hmac=" + HexFormat.of().formatHex(mac.doFinal(hashes.toString().getBytes(StandardCharsets.UTF_8)));

        Path jar = tmp.resolve("release.jar");
        Map<String, Object> entries = new LinkedHashMap<>(classes);
        entries.put("META-INF/integrity.txt", manifest);
        writeJar(jar, entries);
        // Verification covers the entries under the demo/ prefix. It passes with the right salt
        // only.
        assertTrue(IntegrityManifestVerifier.verify(jar, "META-INF/integrity.txt", "demo/", salt));
        assertFalse(IntegrityManifestVerifier.verify(jar, "META-INF/integrity.txt", "demo/", "other-salt".getBytes(StandardCharsets.UTF_8)));

        // Changing one class byte after the manifest was written must make verification fail.
        entries.put("demo/A.class", new byte[] {4, 6});
        writeJar(jar, entries);
        assertFalse(IntegrityManifestVerifier.verify(jar, "META-INF/integrity.txt", "demo/", salt));
    }

    /**
     * Hashes a byte[] as it is and anything else as its UTF-8 text, and returns lower-case hex.
     */
    private static String sha256(Object value) throws Exception {
        byte[] bytes = value instanceof byte[] b ? b : value.toString().getBytes(StandardCharsets.UTF_8);
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }
}
