/*
 * Drives the GIVE and BROADCAST action handlers on a StandInServer with one loaded UiTestPlugin,
 * and checks the results in the player's inventory, in dropped item entities, in chat and in the
 * server log. Each test starts a fresh server in its own temp directory. The shared context
 * carries the plugin logger, a custom item lookup and a placeholder map.
 */
package com.renlaza.speawaysdk.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.action.handler.BroadcastActionHandler;
import com.renlaza.speawaysdk.action.handler.GiveActionHandler;
import com.renlaza.speawaysdk.gui.UiTestPlugin;
import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

/** GIVE and BROADCAST config actions run by a plugin for a stand-in player. */
class ConfigActionsTest {

    @TempDir
    Path root;
    StandInServer server;
    ActionExecutionContext context;
    StandInPlayer steve;

    @BeforeEach
    void start() {
        server = StandInServer.start(root);
        UiTestPlugin plugin = server.loadPlugin(UiTestPlugin.class);
        // Only "gems:ruby" resolves, and it yields a plain diamond, so custom items are counted
        // under Material.DIAMOND.
        CustomItemRegistry items = id -> id.equals("gems:ruby") ? Optional.of(new ItemStack(Material.DIAMOND)) : Optional.empty();
        // The "prize" entry is what fills the <prize> tag in the broadcast test.
        context = new ActionExecutionContext(plugin.getLogger(), items, Map.of("prize", "a ruby"));
        steve = server.addPlayer("Steve");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Lists the amount of each stack of that type in slots 0 to 35, in slot order, skipping empty
     * slots; armor and offhand slots are not scanned.
     */
    private List<Integer> amounts(Material type) {
        return IntStream.range(0, 36).mapToObj(steve.getInventory()::getItem)
                .filter(Objects::nonNull).filter(i -> i.getType() == type).map(ItemStack::getAmount).toList();
    }

    @Test
    void giveHandsOutFullStacksAndDropsWhatDoesNotFit() {
        GiveActionHandler give = new GiveActionHandler();
        // The padding spaces are accepted, and 130 lands as two full stacks of 64 plus one of 2.
        give.execute(steve, " diamond 130 ", context);
        assertEquals(List.of(64, 64, 2), amounts(Material.DIAMOND));

        // Diamonds already fill three slots, so 32 stone stacks leave exactly one of the 36 slots
        // free.
        for (int i = 0; i < 32; i++) {
            steve.getInventory().addItem(new ItemStack(Material.STONE, 64));
        }
        // Given as 64 + 64 + 61: the 2-stack and the last free slot take 126, the rest (2, then 61) is dropped.
        give.execute(steve, "gems:ruby 189", context);
        assertEquals(List.of(64, 64, 64, 64), amounts(Material.DIAMOND));
        List<Integer> dropped = steve.getWorld().getEntities().stream().filter(Item.class::isInstance)
                .map(e -> ((Item) e).getItemStack().getAmount()).toList();
        assertEquals(List.of(2, 61), dropped);
    }

    @Test
    void unknownItemsAndBadAmountsAreWarnedAbout() {
        GiveActionHandler give = new GiveActionHandler();
        give.execute(steve, "gems:opal", context);
        // Air is not accepted as an item, and the logged text holds only the id, without the
        // amount.
        give.execute(steve, "air 3", context);
        // A zero amount is reported as a bad payload, not as an unknown item.
        give.execute(steve, "diamond 0", context);
        assertEquals(List.of(), amounts(Material.DIAMOND));
        String log = String.join("\n", server.log());
        assertTrue(log.contains("Could not resolve item for GIVE action: gems:opal"), log);
        assertTrue(log.contains("Could not resolve item for GIVE action: air"), log);
        assertTrue(log.contains("Invalid GIVE action payload: diamond 0"), log);
    }

    @Test
    void broadcastSendsTheRenderedTextToEveryPlayerAndTheConsole() {
        StandInPlayer alex = server.addPlayer("Alex");
        // The recorded text has the gold color stripped, and <prize> is replaced from the context
        // map.
        new BroadcastActionHandler().execute(steve, "<gold>Steve won <prize>!", context);
        assertEquals("Steve won a ruby!", steve.messages().getLast());
        assertEquals("Steve won a ruby!", alex.messages().getLast());
        assertTrue(server.log().stream().anyMatch(line -> line.endsWith("Steve won a ruby!")), server.log().toString());
    }
}
