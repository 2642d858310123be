/*
 * Runs an arena engine inside a plugin loaded on a StandInServer and checks four things:
 * provisioning into world slots, slot release on deprovision and on failure, world setup, and YAML
 * storage of templates and setup snapshots. Before each test, an arenas.yml with two slots and the
 * same 3x2x2 box schematic in both file formats are written into the plugin's data folder, so the
 * engine finds them when the plugin enables. Engine futures are driven by ticking the server.
 * Pasted blocks are compared with SchematicParsingTest.EXPECTED, relative to each instance's
 * origin.
 */
package com.renlaza.speawaysdk.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.arena.config.ArenaConfig;
import com.renlaza.speawaysdk.arena.model.ArenaInstance;
import com.renlaza.speawaysdk.arena.model.ArenaState;
import com.renlaza.speawaysdk.arena.model.ArenaTemplate;
import com.renlaza.speawaysdk.arena.model.BoundingVolume;
import com.renlaza.speawaysdk.arena.model.SpawnPoint;
import com.renlaza.speawaysdk.arena.repository.ArenaTemplateRepository;
import com.renlaza.speawaysdk.arena.session.ArenaSetupSnapshot;
import com.renlaza.speawaysdk.arena.session.ArenaSetupState;
import com.renlaza.speawaysdk.arena.session.impl.YamlSetupSessionStore;
import com.renlaza.speawaysdk.arena.slot.InstanceSlotPool;
import com.renlaza.speawaysdk.config.impl.ConfigLibManager;
import com.renlaza.speawaysdk.kit.InventoryKitEditor;
import com.renlaza.speawaysdk.kit.InventoryKitEditorListener;
import com.renlaza.speawaysdk.kit.InventoryKitEditors;

import jalnoren.IntMixer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;
import standin.paper.StandInWorld;

/**
 * Each test loads UserPlugin itself; the setup snapshot test only needs a store on a folder and
 * never loads it.
 */
public class ArenaEngineTest {

    /** A plugin built on the SDK: an arena engine (settings in arenas.yml) and a kit editor with its listener. */
    public static final class UserPlugin extends JavaPlugin {
        public ArenaEngineModule arenas;
        public InventoryKitEditor kits;

        @Override
        public void onEnable() {
            // The config is read at enable time, which is why start() must write arenas.yml before
            // any test loads the plugin.
            arenas = new ArenaEngineModule(this, new ConfigLibManager<>(ArenaConfig.class, getDataFolder().toPath().resolve("arenas.yml")).load());
            kits = InventoryKitEditors.createDefaultEditor();
            getServer().getPluginManager().registerEvents(new InventoryKitEditorListener(kits), this);
        }
    }

    static final BoundingVolume BOX = new BoundingVolume(0, 0, 0, 2, 1, 1);

    @TempDir
    Path dir;
    StandInServer server;
    Path data;

    @BeforeEach
    void start() throws Exception {
        server = StandInServer.start(dir);
        // Files written here are the ones the loaded plugin reads, as the arena-templates file
        // check shows.
        data = dir.resolve("plugins/SdkUser");
        Files.createDirectories(data);
        // Two slots, so a third provision fails, and a max slot width of 8, so a 9-wide template
        // is refused.
        Files.writeString(data.resolve("arenas.yml"), "max-slots: 2\nmax-slot-width: 8\nbuffer-blocks: 2\nblocks-per-tick: 3\n");
        // The same blocks in both formats, gzipped for .schem and plain for .schematic, mean that
        // either template file name pastes identical contents.
        SchematicParsingTest.write(data.resolve("schematics/box.schem"), SchematicParsingTest.PALETTE, SchematicParsingTest.BLOCKS);
        SchematicParsingTest.write(data.resolve("schematics/box.schematic"), SchematicParsingTest.PALETTE, SchematicParsingTest.BLOCKS);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Only the id, the schematic file and the width vary between tests; everything else is fixed.
     */
    static ArenaTemplate template(String id, String file, int width) {
        return new ArenaTemplate(id, "Arena " + id, file, width, 2, 2,
                List.of(new SpawnPoint(0.5, 1, 0.5, 90.5f, -10f), new SpawnPoint(2.5, 1, 1.5, 0f, 0f)), 0, BOX);
    }

    <T> T await(CompletableFuture<T> future) {
        // Ticks the server until the future is done or 10 seconds pass, so that tasks scheduled on
        // the server get to run; join then returns the value or throws.
        assertTrue(server.tickUntil(future::isDone, Duration.ofSeconds(10)), "future did not complete");
        return future.join();
    }

    Throwable failure(CompletableFuture<?> future) {
        assertTrue(server.tickUntil(future::isDone, Duration.ofSeconds(10)), "future did not complete");
        assertTrue(future.isCompletedExceptionally());
        // join wraps the failure in a CompletionException, and returning its cause lets tests
        // check the real type and message; the AssertionError catches a join that returns
        // normally.
        try {
            future.join();
            throw new AssertionError();
        } catch (CompletionException e) {
            return e.getCause();
        }
    }

    static Map<String, String> solid(World world, ArenaInstance at) {
        Map<String, String> out = new TreeMap<>();
        // Scans one block beyond the 3x2x2 box on every side, so anything pasted outside the box,
        // or left behind after clearing, also shows up.
        for (int x = -1; x <= 3; x++) for (int y = -1; y <= 2; y++) for (int z = -1; z <= 2; z++) {
            String state = world.getBlockAt(at.originX() + x, at.originY() + y, at.originZ() + z).getBlockData().getAsString();
            // Keys are relative to the instance origin, which makes the map directly comparable
            // with EXPECTED.
            if (!state.equals("minecraft:air")) out.put(x + "," + y + "," + z, state);
        }
        return out;
    }

    @Test
    void provisionPastesEachTemplateIntoItsOwnSlotAndDeprovisionClearsIt() {
        ArenaEngineModule arenas = server.loadPlugin(UserPlugin.class).arenas;
        InstanceSlotPool slots = arenas.getSlotPool();

        // Awaiting each provision in turn gives the first template slot 0 and the second slot 1.
        ArenaInstance first = await(arenas.getProvisioner().provision(template("a", "box.schem", 3)));
        ArenaInstance second = await(arenas.getProvisioner().provision(template("b", "box.schematic", 3)));
        assertEquals(List.of(ArenaState.ACTIVE, 0, 0, 64, 0), List.of(first.state(), first.slotIndex(), first.originX(), first.originY(), first.originZ()));
        // The expected x of 10 equals the 8-block max slot width plus the 2 buffer blocks from
        // arenas.yml.
        assertEquals(List.of(ArenaState.ACTIVE, 1, 10), List.of(second.state(), second.slotIndex(), second.originX()));

        World world = server.getWorld("arena_instances");
        assertEquals(SchematicParsingTest.EXPECTED, solid(world, first));
        assertEquals(SchematicParsingTest.EXPECTED, solid(world, second));

        await(arenas.getProvisioner().deprovision(first));
        assertEquals(Map.of(), solid(world, first));
        assertEquals(SchematicParsingTest.EXPECTED, solid(world, second));
        assertTrue(slots.isAvailable(0));
        assertFalse(slots.isAvailable(1));
    }

    @Test
    void failedProvisionsLeakNoSlot() {
        ArenaEngineModule arenas = server.loadPlugin(UserPlugin.class).arenas;
        var provisioner = arenas.getProvisioner();

        // Width 9 is over the configured max of 8. Neither failure may leave a slot claimed, which
        // the check on slot 0 proves.
        assertInstanceOf(IllegalArgumentException.class, failure(provisioner.provision(template("wide", "box.schem", 9))));
        assertInstanceOf(java.io.IOException.class, failure(provisioner.provision(template("gone", "missing.schem", 3))));
        assertTrue(arenas.getSlotPool().isAvailable(0));

        // Two good provisions fill both configured slots, so the third fails with the pool's
        // message.
        await(provisioner.provision(template("a", "box.schem", 3)));
        await(provisioner.provision(template("b", "box.schem", 3)));
        Throwable full = failure(provisioner.provision(template("c", "box.schem", 3)));
        assertEquals("No arena slot available", full.getMessage());
    }

    @Test
    void worldsAreLoadedOrCreatedWithAutosaveAndCyclesOff() throws Exception {
        // Adding arena_staging before the plugin loads checks that an existing world is handed
        // back as is, not created again.
        StandInWorld staging = new StandInWorld("arena_staging");
        server.addWorld(staging);
        ArenaEngineModule arenas = server.loadPlugin(UserPlugin.class).arenas;

        assertSame(staging, await(arenas.getWorldManager().ensureStagingWorld(0)));
        // Off the main thread the world is made on the next tick.
        CompletableFuture<World> instance = CompletableFuture.supplyAsync(() -> arenas.getWorldManager().ensureInstanceWorld(0)).get().toCompletableFuture();
        // The supplyAsync get() only waits for ensureInstanceWorld to hand back its stage; the
        // world itself appears once await ticks the server.
        World created = await(instance);
        assertSame(server.getWorld("arena_instances"), created);
        // Both the loaded world and the created world must end up with autosave and all four cycle
        // rules turned off.
        for (World world : List.of(staging, created)) {
            assertFalse(world.isAutoSave());
            for (GameRule<Boolean> rule : List.of(GameRule.DO_DAYLIGHT_CYCLE, GameRule.DO_WEATHER_CYCLE, GameRule.DO_MOB_SPAWNING, GameRule.DO_FIRE_TICK)) {
                assertFalse(world.getGameRuleValue(rule), rule.getName());
            }
        }
        // The world manager's state mixer rotates left by 3, negative values too.
        assertEquals(List.of(0x0000000D, 0x0000000D), List.of(IntMixer.rotateBitsV0(0xA0000001), IntMixer.rotateBitsV0_dup(0xA0000001)));
    }

    @Test
    void templatesAreStoredAsYamlFiles() {
        ArenaTemplateRepository templates = server.loadPlugin(UserPlugin.class).arenas.getTemplateRepository();
        ArenaTemplate a = template("a", "box.schem", 3);
        await(templates.save(a));
        await(templates.save(template("b", "box.schematic", 3)));
        assertTrue(Files.isRegularFile(data.resolve("arena-templates/a.yml")));
        assertEquals(Optional.of(a), await(templates.findById("a")));
        // The test does not depend on findAll's order, so the ids are sorted before comparing.
        assertEquals(List.of("a", "b"), await(templates.findAll()).stream().map(ArenaTemplate::id).sorted().toList());
        await(templates.deleteById("a"));
        assertFalse(await(templates.existsById("a")));
        assertEquals(Optional.empty(), await(templates.findById("a")));
    }

    @Test
    void setupSnapshotsAreSavedLoadedAndDeleted() {
        // The store works on a bare folder, with no plugin loaded.
        YamlSetupSessionStore store = new YamlSetupSessionStore(data.resolve("arena-setup-sessions"));
        UUID admin = UUID.randomUUID();
        // The timestamp keeps millisecond precision, so the YAML round trip must preserve time as
        // well as every field.
        ArenaSetupSnapshot full = new ArenaSetupSnapshot(admin, 3, ArenaSetupState.IDLE, "box.schem", "Box",
                BOX, template("a", "box.schem", 3).spawnPoints(), Instant.parse("2026-12-17T15:00:00.123Z"));
        await(store.save(full));
        assertEquals(Optional.of(full), await(store.load(admin)));
        // Saving again for the same admin replaces the full snapshot; the -1 slot, the nulls and
        // the empty spawn list must come back unchanged.
        ArenaSetupSnapshot bare = new ArenaSetupSnapshot(admin, -1, ArenaSetupState.IDLE, null, null, null, List.of(), full.lastUpdatedAt());
        await(store.save(bare));
        assertEquals(Optional.of(bare), await(store.load(admin)));
        await(store.delete(admin));
        assertEquals(Optional.empty(), await(store.load(admin)));
    }
}
