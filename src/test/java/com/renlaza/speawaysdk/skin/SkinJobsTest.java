/*
 * Exercises RenlazaSDK's skin services against a local Mojang profile server that knows one
 * player, Steve. Each test writes skins.yml so both Mojang URLs point at that server, then starts
 * the SDK. Futures are awaited by ticking the server so scheduled work can run. The checks cover
 * heads built by name, UUID and texture URL, direct Mojang lookups, and the in-memory and disk
 * skin caches. They also cover capture of a joining player's skin, the server's own profile cache,
 * and SkinsRestorer as a fallback or preferred source.
 */
package com.renlaza.speawaysdk.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.renlaza.speawaysdk.RenlazaSDK;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mojang.MojangProfileServer;
import net.skinsrestorer.api.property.SkinProperty;
import standin.paper.StandInServer;
import standin.skinsrestorer.SkinsRestorerStandIn;

/** RenlazaSDK's skin API in the stand-in server, with Mojang's profile API served by the loopback stand-in. */
class SkinJobsTest {

    private static final UUID STEVE = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    private static final String STEVE_SKIN = "http://textures.minecraft.net/texture/5e8a7f2b";

    @TempDir
    Path root;
    private MojangProfileServer mojang;
    private StandInServer server;

    @BeforeEach
    void mojangStandIn() throws Exception {
        // The only profile the Mojang server knows; any other name or UUID is unknown to it.
        Path profiles = Files.writeString(root.resolve("profiles.json"), "{\"profiles\": [{\"name\": \"Steve\", \"id\": \""
                + STEVE + "\", \"skin\": \"" + STEVE_SKIN + "\", \"signature\": \"c2lnbmVk\"}]}");
        mojang = MojangProfileServer.start(profiles);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
        mojang.close();
    }

    /** Starts RenlazaSDK with skins.yml pointing at the Mojang stand-in, plus {@code extra} settings. */
    private void start(String extra) throws Exception {
        Path skins = Files.createDirectories(root.resolve("plugins/RenlazaSDK")).resolve("skins.yml");
        // extra is written before the mojang section, so a caller can add top-level keys or
        // sections of its own.
        Files.writeString(skins, extra + "mojang:\n  profile-api-url: " + mojang.baseUrl()
                + "\n  session-server-url: " + mojang.baseUrl() + "\n");
        server = StandInServer.start(root);
        server.loadPlugin(RenlazaSDK.class);
    }

    private <T> T await(CompletableFuture<T> future) throws Exception {
        // Ticks the server instead of blocking, so work scheduled on the main thread can complete
        // the future; fails after 10 seconds.
        assertTrue(server.tickUntil(future::isDone, Duration.ofSeconds(10)));
        return future.get();
    }

    private static String skinUrl(ItemStack head) {
        PlayerProfile profile = ((SkullMeta) head.getItemMeta()).getPlayerProfile();
        // Reads the texture URL back from the head's profile, or null when it has none.
        return SkinProfileExtractor.fromProfile(profile).map(SkinTexture::url).orElse(null);
    }

    private static PlayerProfile textured(StandInServer server, String name, String skinUrl) {
        // A name-based UUID, so the same name always gives the same profile id.
        PlayerProfile profile = server.createProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        // The textures property is built from the URL alone, without a signature.
        profile.setProperty(new ProfileProperty("textures", SkinTexture.fromUrl(skinUrl).value()));
        return profile;
    }

    @Test
    void headsCarryTheTextureForNameUuidAndUrl() throws Exception {
        start("");
        assertEquals(STEVE_SKIN, skinUrl(await(RenlazaSDK.playerHeads().byName("Steve"))));
        assertEquals(STEVE_SKIN, skinUrl(await(RenlazaSDK.playerHeads().byUuid(STEVE))));
        // fromUrl returns the head directly rather than a future.
        assertEquals("http://textures.minecraft.net/texture/url1", skinUrl(RenlazaSDK.playerHeads().fromUrl("http://textures.minecraft.net/texture/url1")));
    }

    @Test
    void mojangGivesTexturesByNameAndUuidAndEmptyForUnknownNames() throws Exception {
        start("");
        Optional<SkinTexture> byName = await(RenlazaSDK.mojangSkins().fetchByUsername("Steve"));
        assertEquals(STEVE_SKIN, byName.orElseThrow().url());
        // The signature served by the profile server comes back unchanged.
        assertEquals("c2lnbmVk", await(RenlazaSDK.mojangSkins().fetchByUuid(STEVE)).orElseThrow().signature());
        // Unknown names and UUIDs give an empty Optional rather than a failed future.
        assertEquals(Optional.empty(), await(RenlazaSDK.mojangSkins().fetchByUsername("Nobody")));
        assertEquals(Optional.empty(), await(RenlazaSDK.mojangSkins().fetchByUuid(UUID.randomUUID())));
    }

    @Test
    void lookupsAreCachedAndTheDiskCacheSurvivesARestart() throws Exception {
        start("");
        assertEquals(STEVE_SKIN, await(RenlazaSDK.skinCache().get("Steve")).orElseThrow().url());
        // Counts requests after the first lookup, so the later ones can be shown to add none.
        int asked = mojang.requests().size();
        // A different letter case hits the same entry, which is already complete.
        assertTrue(RenlazaSDK.skinCache().get("STEVE").isDone());
        // playerProfiles answers from this lookup without a new request.
        PlayerProfile profile = await(RenlazaSDK.playerProfiles().byName("steve"));
        assertEquals(STEVE_SKIN, SkinProfileExtractor.fromProfile(profile).orElseThrow().url());
        assertEquals(asked, mojang.requests().size());

        server.stop();
        start("");
        // After a restart, getCached answers from the disk cache, still without a request.
        assertEquals(STEVE_SKIN, RenlazaSDK.skinCache().getCached("Steve", null).orElseThrow().url());
        assertEquals(asked, mojang.requests().size());
    }

    @Test
    void aJoiningPlayersSkinIsCapturedOnlyWithJoinWarmup() throws Exception {
        start("");
        server.addPlayer(textured(server, "Alex", "http://textures.minecraft.net/texture/alex"));
        // join-warmup is on by default, so the joining player's textures reach the cache within a
        // few ticks.
        assertTrue(server.tickUntil(() -> RenlazaSDK.skinCache().getCached("Alex", null).isPresent(), Duration.ofSeconds(5)));
        server.stop();
        // After the stop, the cache file records SESSION as the entry's source.
        assertTrue(Files.readString(root.resolve("plugins/RenlazaSDK/skins/skin-cache.json")).contains("\"SESSION\""));

        start("join-warmup: false\n");
        server.addPlayer(textured(server, "Kai", "http://textures.minecraft.net/texture/kai"));
        // With join-warmup off, 20 ticks pass and nothing is captured.
        server.tick(20);
        assertFalse(RenlazaSDK.skinCache().getCached("Kai", null).isPresent());
    }

    @Test
    void aProfileCacheHitResolvesAtOnce() throws Exception {
        start("");
        server.addProfile(textured(server, "Bob", "http://textures.minecraft.net/texture/bob"));
        // The server's profile cache answers with a completed future, so the in-flight entry is
        // dropped while computeIfAbsent still runs unless the drop is deferred.
        assertEquals("http://textures.minecraft.net/texture/bob", await(RenlazaSDK.skinCache().get("Bob")).orElseThrow().url());
        // The server's profile cache answered for Bob, so a second get is done at once and Mojang
        // was never asked.
        assertTrue(RenlazaSDK.skinCache().get("Bob").isDone());
        assertTrue(mojang.requests().isEmpty());
    }

    @Test
    void skinsRestorerIsAskedAfterAMojangMissOrFirstWhenPreferred() throws Exception {
        start("");
        // Enabled after the SDK: the probe listener finds it.
        SkinsRestorerStandIn restorer = server.loadPlugin(SkinsRestorerStandIn.class);
        UUID kai = UUID.randomUUID();
        restorer.setSkin(kai, SkinProperty.of(SkinTexture.fromUrl("http://textures.minecraft.net/texture/kai").value(), null));
        restorer.setSkin(STEVE, SkinProperty.of(SkinTexture.fromUrl("http://textures.minecraft.net/texture/sr").value(), null));
        // Mojang doesn't know kai's random UUID, so the skin from SkinsRestorer is used.
        assertEquals("http://textures.minecraft.net/texture/kai", await(RenlazaSDK.skinCache().get(kai)).orElseThrow().url());
        // Steve is known to Mojang, and its skin wins over the one set in SkinsRestorer.
        assertEquals(STEVE_SKIN, await(RenlazaSDK.skinCache().get(STEVE)).orElseThrow().url());
        server.stop();

        // Deleting the disk cache makes Steve's next lookup reach the sources again instead of
        // returning the cached Mojang skin.
        Files.delete(root.resolve("plugins/RenlazaSDK/skins/skin-cache.json"));
        start("skins-restorer:\n  prefer-over-mojang: true\n");
        server.loadPlugin(SkinsRestorerStandIn.class).setSkin(STEVE,
                SkinProperty.of(SkinTexture.fromUrl("http://textures.minecraft.net/texture/sr").value(), null));
        // With prefer-over-mojang true, SkinsRestorer is asked first and its skin wins.
        assertEquals("http://textures.minecraft.net/texture/sr", await(RenlazaSDK.skinCache().get(STEVE)).orElseThrow().url());
    }
}
