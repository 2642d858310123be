/*
 * Starts an in-process Velocity proxy to check two start-up paths: the SDK plugin loading and
 * clearing a licence seal on shutdown, and a demo plugin packed into a jar at test time whose
 * licence check goes to a local server that refuses it, after which periodic rechecks keep
 * failing. System properties point the licence client at that server and shorten the recheck
 * interval; tearDown clears them for later tests.
 */
package com.renlaza.speawaysdk.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.RenlazaSDKVelocity;
import com.renlaza.speawaysdk.license.LicenseConfig;
import com.renlaza.speawaysdk.license.LicenseVerifyScheduler;
import com.renlaza.speawaysdk.license.impl.LicenseSeal;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.license.LicenseServerStandIn;
import standin.velocity.StandInProxy;

class VelocityStartTest {

    @TempDir Path root;
    StandInProxy proxy;
    LicenseServerStandIn licenceServer;

    /**
     * Each test assigns proxy, which is shut down here unconditionally; licenceServer is set only
     * by the licence test, hence its null check.
     */
    @AfterEach
    void tearDown() {
        proxy.shutdown();
        if (licenceServer != null) licenceServer.close();
        System.clearProperty(LicenseConfig.VERIFY_URL_PROPERTY);
        System.clearProperty(LicenseVerifyScheduler.INTERVAL_PROPERTY);
    }

    /**
     * True when any log line so far contains the text, so checks match substrings in any order.
     */
    private boolean logged(String text) {
        return proxy.log().stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void sdkLoadsOnInitialiseAndShutdownDropsItsGuard() {
        proxy = StandInProxy.start(root);
        proxy.loadPlugin(RenlazaSDKVelocity.class);
        proxy.initialize();
        assertTrue(logged("[speawaysdk]: RenlazaSDK v1.0.0 loaded on Velocity."));

        // Made directly, behind the check: a seal as a valid licence would leave it.
        LicenseSeal.set("speawaysdk", "SP-ABCD-EFGH-IJKL-MNOP", "eyJhbGciOiJFZERT", System.currentTimeMillis() + 60_000L);
        // The seal is valid just before shutdown, so the assertion below shows that shutdown
        // itself drops it.
        proxy.shutdown();
        assertFalse(LicenseSeal.isValid("speawaysdk"));
        assertTrue(logged("[speawaysdk]: RenlazaSDK disabled."));
    }

    @Test
    void licenceCheckFromThePluginJarIsRefusedAndReverified() throws IOException {
        // Port 0 lets the licence server take a free port; verifyUrl gives the address the client
        // must use.
        licenceServer = LicenseServerStandIn.start(0);
        System.setProperty(LicenseConfig.VERIFY_URL_PROPERTY, licenceServer.verifyUrl());
        // PT0.2S is an ISO-8601 duration of 200 ms, so rechecks come often enough to fail well
        // inside the 20-second wait.
        System.setProperty(LicenseVerifyScheduler.INTERVAL_PROPERTY, "PT0.2S");
        proxy = StandInProxy.start(root);
        // The plugin class is copied as bytes from the test classpath into the jar, beside a
        // velocity-plugin.json naming it as main and the licence key file.
        String classFile = LicensedProxyPlugin.class.getName().replace('.', '/') + ".class";
        try (InputStream in = LicensedProxyPlugin.class.getClassLoader().getResourceAsStream(classFile);
             JarOutputStream jar = new JarOutputStream(Files.newOutputStream(root.resolve("plugins/licensed-demo.jar")))) {
            Map<String, byte[]> entries = Map.of(
                    "velocity-plugin.json", ("{\"id\":\"licensed-demo\",\"version\":\"1.2.0\",\"main\":\""
                            + LicensedProxyPlugin.class.getName() + "\"}").getBytes(StandardCharsets.UTF_8),
                    "bbb_license.key", "SP-ABCD-EFGH-IJKL-MNOP\n".getBytes(StandardCharsets.UTF_8),
                    classFile, in.readAllBytes());
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue());
            }
        }
        List<Object> plugins = proxy.loadPlugins(root.resolve("plugins"));
        assertEquals(1, plugins.size());
        proxy.initialize();

        // The first periodic failure comes only after the initial check and the scheduler have
        // run; on timeout the failure message is the whole log.
        assertTrue(proxy.waitUntil(() -> logged("Periodic check failed"), Duration.ofSeconds(20)), proxy.log().toString());
        assertTrue(logged("[licensed-demo]: [License] Using server_port=25577 (source=velocity.toml)"));
        assertTrue(logged("[licensed-demo]: Licence valid=false on Velocity Task Scheduler"));
        assertTrue(logged("[licensed-demo]: [License] UNKNOWN: HTTP_403"));
        assertTrue(logged("[licensed-demo]: [License] Last resolved server_port=25577"));
        assertTrue(logged("[licensed-demo]: Periodic check failed: UNKNOWN"));
        List<String> requests = licenceServer.requests();
        // The initial check plus at least one recheck; the first request must carry the key from
        // the jar and the port read from velocity.toml.
        assertTrue(requests.size() >= 2, requests.toString());
        assertTrue(requests.get(0).contains("\"key\":\"SP-ABCD-EFGH-IJKL-MNOP\"") && requests.get(0).contains("\"port\":\"25577\""),
                requests.get(0));
    }
}
