/*
 * Runs the hologram platform inside a StandInServer and checks, through the entities in the world,
 * how holograms are built, saved, loaded, shown per player, paged, clicked and animated. Most
 * tests call start, which boots the server, loads RenlazaSDK and returns its registry; others
 * first write YAML files or load other plugins. Each player sees his own TextDisplay lines and
 * Interaction hitboxes, so seen and hitboxes filter the world's entities by what one player can
 * see. Range, permission and animation changes show only after server ticks, so the tests tick
 * before asserting. stop shuts the server down after each test that started one.
 */
package com.renlaza.speawaysdk.hologram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.RenlazaSDK;
import com.renlaza.speawaysdk.hologram.action.ClickAction;
import com.renlaza.speawaysdk.hologram.action.ClickType;
import com.renlaza.speawaysdk.hologram.api.Hologram;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.api.HologramRegistry;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.legacy.LegacySdkPlugin;
import com.renlaza.speawaysdk.hologram.store.impl.YamlHologramStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;
import standin.paper.StandInTextDisplay;

/**
 * The hologram platform in the stand-in server, started by RenlazaSDK (a consumer plugin only for
 * the migration). Players stand at the world spawn (0.5, 64, 0.5); holograms go 3 blocks ahead.
 */
class HologramPlatformTest {

    /**
     * A new server root for each test; files written in one test never reach another.
     */
    @TempDir
    Path root;
    /**
     * Stays null until a test starts a server, which is why the teardown checks it.
     */
    StandInServer server;
    World world;
    RenlazaSDK sdk;

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns the static registry that RenlazaSDK exposes once the plugin is enabled.
     */
    private HologramRegistry start() {
        server = StandInServer.start(root);
        world = server.getWorlds().get(0);
        sdk = server.loadPlugin(RenlazaSDK.class);
        return RenlazaSDK.holograms();
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    private Hologram build(HologramRegistry holograms, String id, String... lines) {
        // Every built hologram sits at (0.5, 66, 3.5), three blocks ahead of spawn, with each line
        // added to the first page in order.
        var builder = holograms.builder().id(id).location(at(0.5, 66, 3.5));
        for (String line : lines) {
            builder.line(line);
        }
        return builder.build();
    }

    /** Plain texts of the valid text displays this player can see, in spawn order. */
    private List<String> seen(Player player) {
        List<String> texts = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            // isValid drops displays that have been removed but are still listed among the world's
            // entities.
            if (entity instanceof StandInTextDisplay display && display.isValid() && player.canSee(display)) {
                texts.add(display.plainText());
            }
        }
        return texts;
    }

    private List<Interaction> hitboxes(Player player) {
        List<Interaction> found = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            // Unlike seen, this does not check isValid.
            if (entity instanceof Interaction hitbox && player.canSee(hitbox)) {
                found.add(hitbox);
            }
        }
        return found;
    }

    private void rightClick(Player player, Entity entity) {
        // Fires a right click with the main hand and a zero click position directly at the plugin
        // manager.
        server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(player, entity, new Vector(0, 0, 0), EquipmentSlot.HAND));
    }

    private long entities(Class<?> type) {
        return world.getEntities().stream().filter(type::isInstance).count();
    }

    @Test
    void builtHologramIsSavedShownInRangeFoundAndRemoved() throws Exception {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        StandInPlayer alex = server.addPlayer("Alex");
        // Alex is 200 blocks away, out of range of the hologram.
        alex.teleport(at(200, 64, 0));

        // {player} is filled in for each viewer, and the red tag is dropped from the plain text.
        build(holograms, "lobby", "Hello {player}", "<red>Second");
        // A hologram built with default settings is saved under the plugin's data folder at once.
        Path file = root.resolve("plugins/RenlazaSDK/holograms/lobby.yml");
        assertTrue(Files.exists(file));
        assertEquals(List.of("Hello Steve", "Second"), seen(steve));
        assertEquals(List.of(), seen(alex));
        // Ids are compared without case, so LOBBY clashes with lobby and the build fails with the
        // message exists.
        var taken = assertThrows(IllegalArgumentException.class, () -> build(holograms, "LOBBY", "x"));
        assertEquals("exists", taken.getMessage());
        assertTrue(holograms.get("Lobby").isPresent());
        assertEquals(1, holograms.getAll().size());
        // The hologram is 3 blocks from Steve, inside a radius of 5; Alex, 200 blocks away, finds
        // none.
        assertEquals(1, holograms.getNearby(steve.getLocation(), 5).size());
        assertEquals(0, holograms.getNearby(alex.getLocation(), 5).size());

        // Walking into range gives Alex his own copy; walking out takes it away.
        alex.teleport(at(1, 64, 1));
        // Range is checked as time passes, so the test ticks before Alex's copy appears.
        server.tick(40);
        assertEquals(List.of("Hello Alex", "Second"), seen(alex));
        assertEquals(List.of("Hello Steve", "Second"), seen(steve));
        alex.teleport(at(200, 64, 0));
        server.tick(40);
        assertEquals(List.of(), seen(alex));
        // Alex's view going away leaves Steve's lines alone, even a bar-like separator line.
        Hologram lobby = holograms.get("lobby").orElseThrow();
        lobby.getPage(0).addLine("\u2500".repeat(8));
        // addLine alone changes nothing on screen; refresh respawns the lines for the viewers.
        lobby.refresh();
        assertEquals(List.of("Hello Steve", "Second", "\u2500".repeat(8)), seen(steve));
        alex.teleport(at(1, 64, 1));
        server.tick(40);
        alex.teleport(at(200, 64, 0));
        server.tick(40);
        // Alex's view came and went again, and Steve's three lines are still there.
        assertEquals(List.of("Hello Steve", "Second", "\u2500".repeat(8)), seen(steve));

        // despawnAll removes every display at once, while spawnAll needs ticks before the views
        // return.
        holograms.despawnAll();
        assertEquals(List.of(), seen(steve));
        holograms.spawnAll();
        server.tick(40);
        assertEquals(List.of("Hello Steve", "Second", "\u2500".repeat(8)), seen(steve));

        // Removal also ignores case; it deletes the file and every display entity.
        holograms.remove("LOBBY");
        assertFalse(Files.exists(file));
        assertTrue(holograms.getAll().isEmpty());
        assertEquals(0, entities(TextDisplay.class));
    }

    @Test
    void savedHologramComesBackAndLeftoversArePurged() throws Exception {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        Hologram saved = build(holograms, "saved", "Kept");
        saved.getPage(0).addLine("Added later");
        // The line added after build reaches the file only through save, and the reload later
        // shows it.
        saved.save();
        server.stop();
        // Shutdown removed every view.
        assertEquals(0, entities(TextDisplay.class));

        // One unreadable file does not keep the others from loading.
        Files.writeString(root.resolve("plugins/RenlazaSDK/holograms/bad.yml"), "id: bad\ntype: SPHERE\n");
        // An action list that the store cannot parse; its warning names the file and the rejected
        // action.
        Files.writeString(root.resolve("plugins/RenlazaSDK/holograms/tp.yml"), "pages: {'0': {actions: {RIGHT: ['TELEPORT:0,64,0']}}}\n");
        List<String> warned = new ArrayList<>();
        java.util.logging.Logger storeLog = java.util.logging.Logger.getLogger(YamlHologramStore.class.getName());
        // The filter records each message and returns add's result, true, so the records still get
        // logged.
        storeLog.setFilter(record -> warned.add(record.getMessage()));
        // Restarts on the same root, so the saved files are read again.
        server = StandInServer.start(root);
        world = server.getWorlds().get(0);
        // A tagged display left in the world from an earlier run.
        TextDisplay leftover = world.spawn(at(0, 64, 0), TextDisplay.class, d -> d.getPersistentDataContainer()
                .set(new NamespacedKey("renlazasdk", "hologram_id"), PersistentDataType.STRING, "ghost"));
        // Enabling the plugin removes displays that carry the renlazasdk hologram_id tag but
        // belong to no loaded hologram.
        assertTrue(server.loadPlugin(RenlazaSDK.class).isEnabled());
        // Cleared at once, since the logger is shared by the whole JVM.
        storeLog.setFilter(null);
        assertTrue(warned.stream().anyMatch(w -> w.contains("tp.yml: invalid_action TELEPORT:0,64,0")), warned.toString());
        assertFalse(leftover.isValid());
        steve = server.addPlayer("Steve");
        server.tick(40);
        assertEquals(List.of("Kept", "Added later"), seen(steve));
    }

    @Test
    void consumerPluginMigratesAnOlderRenlazaSdkFolderOnce() throws Exception {
        // The same folder RenlazaSDK uses, so a consumer plugin finds it as the older folder to
        // copy from.
        Path legacy = root.resolve("plugins/RenlazaSDK/holograms");
        Files.createDirectories(legacy);
        Files.writeString(legacy.resolve("old.yml"), """
                id: old
                transform: {world: world, x: 0.5, y: 66, z: 3.5}
                pages:
                  '0':
                    lines:
                      '0': {content: Old line}
                """);
        // Two runs on one root: the first copies the older files, the second must not copy them
        // again.
        for (int run = 0; run < 2; run++) {
            server = StandInServer.start(root);
            world = server.getWorlds().get(0);
            // The legacy plugin loads first, then HoloTestPlugin starts the platform in its own
            // data folder.
            server.loadPlugin(LegacySdkPlugin.class);
            server.loadPlugin(HoloTestPlugin.class);
            HologramRegistry holograms = HologramPlatform.registry();
            StandInPlayer steve = server.addPlayer("Steve");
            server.tick(40);
            if (run == 0) {
                assertEquals(List.of("Old line"), seen(steve));
                build(holograms, "own", "Own line");
                // Removes the copy from the consumer's folder only; old.yml stays in the older
                // folder.
                holograms.remove("old");
                // Only the first run stops here; the teardown stops the second run's server.
                server.stop();
            } else {
                // The legacy folder still holds old.yml, but it is not copied a second time.
                assertEquals(List.of("Own line"), seen(steve));
            }
        }
    }

    @Test
    void linesAndPagesChangePerPlayerWithTransitionAndAutoCycle() {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        StandInPlayer alex = server.addPlayer("Alex");
        Hologram hologram = build(holograms, "pages", "One");
        // Page 1 ends with Two a and Two b: gone is added at index 2 and removed again.
        HologramPage second = hologram.addPage();
        second.addLine("Two b");
        second.insertLineBefore(0, "Two a");
        second.addLine("gone");
        second.removeLine(2);
        // The empty page inserted at 1 pushes the two-line page to index 2, and it then gets the
        // line Middle.
        hologram.insertPage(1);
        hologram.getPage(1).addLine("Middle");
        hologram.getPage(0).setLine(0, "First");
        // The changes show only after refresh, and only page 0 is shown.
        hologram.refresh();
        assertEquals(List.of("First"), seen(steve));

        hologram.setPage(steve, 2);
        // setPage starts a transition, and the 60 ticks let it finish before the lines are read.
        assertTrue(((HologramImpl) hologram).getView(steve.getUniqueId()).isTransitionActive());
        server.tick(60);
        assertEquals(List.of("Two a", "Two b"), seen(steve));
        // Page changes are per player, so Alex still sees page 0.
        assertEquals(List.of("First"), seen(alex));
        hologram.nextPage(steve);
        server.tick(60);
        // nextPage from the last page, 2, wraps to 0.
        assertEquals(0, hologram.getCurrentPage(steve));
        hologram.prevPage(steve);
        server.tick(60);
        // prevPage from 0 wraps back to 2.
        assertEquals(List.of("Two a", "Two b"), seen(steve));
        // With three pages only 0 to 2 are valid.
        assertThrows(IllegalArgumentException.class, () -> hologram.setPage(steve, 3));

        // Auto-cycle with the progress bar on the last line of page 1 ("Middle").
        HologramImpl impl = (HologramImpl) hologram;
        impl.setPageCycleProgressBar(true);
        hologram.setPageAutoCycleMs(1000);
        hologram.setPage(alex, 1);
        // The transition ends after 36 ticks; the bar then fills for 20 ticks and turns the page.
        server.tick(45);
        assertTrue(seen(alex).get(0).startsWith("\u25A0"), seen(alex).toString());
        server.tick(20);
        // 1000 ms is 20 ticks of bar, after which Alex is on page 2.
        assertEquals(2, hologram.getCurrentPage(alex));
        // Without the bar the cycle scheduler turns the page (wrapping to the first).
        impl.setPageCycleProgressBar(false);
        server.tick(50);
        // Without the bar, the scheduler moves Alex from page 2 and wraps to page 0.
        assertEquals(0, hologram.getCurrentPage(alex));
        // 0 ms turns auto-cycle off.
        hologram.setPageAutoCycleMs(0);
        server.tick(60);
        hologram.setPage(alex, 2);
        server.tick(60);
        // Removing the page Alex looks at shows him the page that takes its place.
        hologram.removePage(2);
        // Alex was on page 2; with only pages 0 and 1 left he is shown page 1, Middle.
        assertEquals(List.of("Middle"), seen(alex));
        hologram.addPage().addLine("Three");

        // A page stored for a viewer without a view may lie past the pages left.
        hologram.hideFor(steve);
        hologram.setPage(steve, 2);
        hologram.removePage(2);
        hologram.removePage(1);
        hologram.prevPage(steve);
        // After two removals one page is left; prevPage from the stored 2 ends on 0 without
        // throwing.
        assertEquals(0, hologram.getCurrentPage(steve));
    }

    @Test
    void clicksRunPageAndZoneActionsOfTheirClickType() throws Exception {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        StandInPlayer alex = server.addPlayer("Alex");
        List<String> given = new ArrayList<>();
        // Records the arguments of each give command the hologram dispatches.
        server.registerCommand("give", (sender, args) -> given.add(String.join(" ", args)));
        Hologram hologram = build(holograms, "menu", "Page one");
        HologramPage first = hologram.getPage(0);
        // Actions are read from TYPE or TYPE:argument strings and bound to a click type on the
        // page.
        first.addAction(ClickType.RIGHT, ClickAction.deserialize("NEXT_PAGE"));
        first.addAction(ClickType.LEFT, ClickAction.deserialize("MESSAGE:<green>Hi {player}"));
        first.addAction(ClickType.SHIFT_LEFT, ClickAction.deserialize("SERVER:lobby"));
        HologramPage shop = hologram.addPage();
        shop.addLine("Buy");
        shop.addLine("Mode: {state:mode}");
        shop.addZone("buy", 1, 1, null);
        shop.addZoneAction("buy", ClickType.RIGHT, ClickAction.deserialize("CONSOLE:give {player} diamond"));
        // The two zones differ only by the last argument, 2f, which later tells their hitboxes
        // apart.
        shop.addZone("mode", 2, 2, 2f);
        shop.addZoneAction("mode", ClickType.SHIFT_RIGHT, ClickAction.deserialize("CYCLE_STATE:mode=fast,slow"));
        // No transition animation, so the page turn below shows after a few ticks.
        hologram.setPageTransitionAnim("none");
        hologram.despawn();
        // Respawning builds the new page and zone hitboxes.
        hologram.spawn();

        Interaction pageBox = hitboxes(steve).get(0);
        var attack = new PrePlayerAttackEntityEvent(steve, pageBox, false);
        // A left click comes as an attack event; the hologram cancels it so the hitbox takes no
        // hit.
        server.getPluginManager().callEvent(attack);
        assertTrue(attack.isCancelled());
        assertTrue(steve.messages().contains("Hi Steve"));
        steve.setSneaking(true);
        // Sneaking turns the left click into SHIFT_LEFT, which runs the SERVER action.
        server.getPluginManager().callEvent(new PrePlayerAttackEntityEvent(steve, pageBox, false));
        steve.setSneaking(false);
        var connect = new java.io.DataInputStream(new java.io.ByteArrayInputStream(steve.pluginMessages().get(0).data()));
        assertEquals("BungeeCord", steve.pluginMessages().get(0).channel());
        // The BungeeCord message carries two UTF strings, Connect and the server name, lobby.
        assertEquals("Connect lobby", connect.readUTF() + " " + connect.readUTF());
        // Alex's click on Steve's hitbox runs nothing.
        rightClick(alex, pageBox);
        // Steve's hitbox ignores Alex's click, so his page stays 0.
        assertEquals(0, hologram.getCurrentPage(alex));
        rightClick(steve, pageBox);
        server.tick(5);
        assertEquals(1, hologram.getCurrentPage(steve));
        // The unset state fills in as empty text.
        assertEquals(List.of("Buy", "Mode: "), seen(steve));

        List<Interaction> zones = hitboxes(steve);
        assertEquals(2, zones.size());
        Interaction buy = zones.stream().filter(z -> z.getInteractionWidth() != 2f).findFirst().orElseThrow();
        Interaction mode = zones.stream().filter(z -> z.getInteractionWidth() == 2f).findFirst().orElseThrow();
        rightClick(steve, buy);
        // {player} in the command is replaced with the clicker's name.
        assertEquals(List.of("Steve diamond"), given);
        rightClick(steve, mode);
        // The mode zone reacts only to SHIFT_RIGHT, so a plain right click leaves the state unset.
        assertEquals(null, hologram.getState(steve, "mode"));
        steve.setSneaking(true);
        rightClick(steve, mode);
        rightClick(steve, mode);
        // Two shift clicks step the state from unset to fast, then slow.
        assertEquals("slow", hologram.getState(steve, "mode"));
        // The click itself shows the new state to the clicker.
        assertEquals(List.of("Buy", "Mode: slow"), seen(steve));
    }

    @Test
    void stateAnimationsAndPlaceholderApiResolvePerPlayer() throws Exception {
        Files.createDirectories(root.resolve("plugins/RenlazaSDK/holograms"));
        // blink changes text every 4 ticks.
        Files.writeString(root.resolve("plugins/RenlazaSDK/animations.yml"), """
                blink: {change-interval: 4, texts: [Tick, Tock]}
                """);
        // A hologram file with frame animation on its first line; its id is not written in the
        // file.
        Files.writeString(root.resolve("plugins/RenlazaSDK/holograms/frames.yml"), """
                transform: {world: world, x: 0.5, y: 66, z: -3.5}
                pages:
                  '0':
                    lines:
                      '0': {content: x, animation-frames: [F1, F2], animation-loop: true}
                """);
        server = StandInServer.start(root);
        world = server.getWorlds().get(0);
        // PlaceholderAPI is loaded before RenlazaSDK and the expansion is registered in between.
        server.loadPlugin(PlaceholderAPIPlugin.class);
        AtomicInteger requests = new AtomicInteger();
        new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "demo";
            }

            @Override
            public String onPlaceholderRequest(Player player, String params) {
                // count returns a rising number for each request, which counts how often the
                // placeholder is asked.
                return params.equals("count") ? String.valueOf(requests.incrementAndGet()) : "papi-" + player.getName();
            }
        }.register();
        server.loadPlugin(RenlazaSDK.class);
        HologramRegistry holograms = RenlazaSDK.holograms();
        StandInPlayer steve = server.addPlayer("Steve");
        StandInPlayer alex = server.addPlayer("Alex");
        // The file hologram spawned first, so seen lists its frame line, F1, before this
        // hologram's lines.
        Hologram hologram = build(holograms, "status", "Mode {state:mode}", "{anim:blink}", "%demo_name%");
        ((HologramImpl) hologram).setDefaultState("mode", "off");
        hologram.getPage(0).addAction(ClickType.RIGHT, ClickAction.deserialize("SET_STATE:mode=on"));
        hologram.refresh();
        rightClick(steve, hitboxes(steve).get(0));
        assertEquals(List.of("F1", "Mode on", "Tick", "papi-Steve"), seen(steve));
        assertEquals(List.of("F1", "Mode off", "Tick", "papi-Alex"), seen(alex));
        // The value goes from on to auto, the next in the list, but it shows only after
        // refreshFor.
        hologram.cycleState(steve, "mode", "off", "on", "auto");
        hologram.refreshFor(steve);
        assertEquals("Mode auto", seen(steve).get(1));
        assertEquals("Mode off", seen(alex).get(1));
        // After 4 ticks blink shows Tock, and after 4 more Tick again.
        server.tick(4);
        assertEquals("Tock", seen(steve).get(2));
        server.tick(4);
        assertEquals("Tick", seen(steve).get(2));
        // Line frames move every 10 ticks, and keep moving when another view of Steve's goes.
        server.tick(2);
        // Ten ticks have passed since the spawn, so the frame line moves to F2.
        assertEquals("F2", seen(steve).get(0));
        hologram.hideFor(steve);
        server.tick(10);
        // Hiding the status hologram from Steve leaves the frame line of the other hologram
        // moving, back to F1.
        assertEquals("F1", seen(steve).get(0));

        // Periodic refresh: the counter placeholder is asked again every update interval.
        Hologram counter = holograms.builder().id("counter").location(at(3.5, 66, 3.5)).line("%demo_count%")
                .updateInterval(100).persistent(false).build();
        int before = requests.get();
        server.tick(20);
        // At least 8 requests in 20 ticks means the placeholder is resolved again on each update.
        assertTrue(requests.get() >= before + 8, "refreshes: " + (requests.get() - before));
        assertFalse(Files.exists(root.resolve("plugins/RenlazaSDK/holograms/counter.yml")));
        assertTrue(counter.isSpawned());
    }

    @Test
    void visibilityFollowsPermissionOverridesJoinsAndQuits() {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        Hologram hologram = build(holograms, "vip", "VIP");
        hologram.setViewPermission("holo.vip");
        // Steve lacks the permission, so the permission check run as ticks pass shows him nothing.
        server.tick(40);
        assertEquals(List.of(), seen(steve));
        steve.addPermission("holo.vip");
        server.tick(40);
        assertEquals(List.of("VIP"), seen(steve));
        // hideFor overrides the permission, and the ticks do not bring the hologram back.
        hologram.hideFor(steve);
        server.tick(40);
        assertEquals(List.of(), seen(steve));
        hologram.showFor(steve);
        // showFor takes effect without ticks.
        assertEquals(List.of("VIP"), seen(steve));

        StandInPlayer bob = server.addPlayer("Bob");
        bob.addPermission("holo.vip");
        server.tick(40);
        // Bob joined after Steve's entities were spawned, yet sees only his own copy.
        assertEquals(List.of("VIP"), seen(bob));
        server.removePlayer(steve);
        // Steve's removal removes his displays, leaving one display, Bob's.
        assertEquals(1, entities(TextDisplay.class));
        assertEquals(List.of("VIP"), seen(bob));
    }

    @Test
    void hoverScalesAndGlowsTheLookedAtHologram() {
        HologramRegistry holograms = start();
        StandInPlayer steve = server.addPlayer("Steve");
        HologramImpl hologram = (HologramImpl) build(holograms, "hover", "Look at me");
        hologram.setHoverScaleEnabled(true);
        hologram.setHoverGlowEnabled(true);
        hologram.setHoverGlowColor("gold");
        // Only one TextDisplay exists, the single line of this hologram.
        TextDisplay line = (TextDisplay) world.getEntities().stream().filter(TextDisplay.class::isInstance).findFirst().orElseThrow();
        // Eye at y 65.62 looking 3 blocks ahead to y 66.
        Location look = steve.getLocation();
        // Eye height 64 plus 1.62 gives 65.62; rising 0.38 over 3 blocks gives a pitch of about
        // -7.2 degrees, looking up at the line.
        look.setPitch((float) -Math.toDegrees(Math.atan2(0.38, 3)));
        steve.teleport(look);
        server.tick(4);
        assertTrue(line.isGlowing());
        // While looked at, the line scales by 1.08 and glows in the color set.
        assertEquals(1.08f, line.getTransformation().getScale().y(), 1e-4);
        assertNotEquals(null, line.getGlowColorOverride());
        // Yaw 180 turns Steve away, and after ticks the scale and glow return to normal.
        look.setYaw(180);
        steve.teleport(look);
        server.tick(4);
        assertFalse(line.isGlowing());
        assertEquals(1f, line.getTransformation().getScale().y(), 1e-4);
    }

    @Test
    void embeddedHologramIsShownPerPlayerUnsavedAndRemoved() throws InterruptedException {
        start();
        StandInPlayer steve = server.addPlayer("Steve");
        StandInPlayer alex = server.addPlayer("Alex");
        EmbeddedTextHologram tip = EmbeddedTextHologram.create(sdk, "tip")
                .location(at(0.5, 66, 3.5)).line("Tip for {player}").lineWidth(120).build();
        // showTo creates a display for Steve only.
        tip.showTo(steve);
        assertEquals(List.of("Tip for Steve"), seen(steve));
        assertEquals(List.of(), seen(alex));
        TextDisplay display = (TextDisplay) world.getEntities().stream().filter(TextDisplay.class::isInstance).findFirst().orElseThrow();
        // Embedded displays are not persistent, and lineWidth 120 reaches the entity.
        assertFalse(display.isPersistent());
        assertEquals(120, display.getLineWidth());
        tip.showToWorld(world);
        assertEquals(List.of("Tip for Alex"), seen(alex));
        // Two shows off the main thread spawn on the next tick; the later one replaces the first.
        Thread async = new Thread(() -> {
            tip.showTo(alex);
            tip.showTo(alex);
        });
        async.start();
        async.join();
        server.tick(1);
        assertEquals(List.of("Tip for Alex"), seen(alex));
        // Bob joins after showToWorld and is not shown the tip.
        assertEquals(List.of(), seen(server.addPlayer("Bob")));
        tip.remove();
        assertEquals(0, entities(TextDisplay.class));
        // Embedded holograms are never saved, so no file exists even after removal.
        assertFalse(Files.exists(root.resolve("plugins/RenlazaSDK/holograms/tip.yml")));
    }
}
