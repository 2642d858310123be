/*
 * Shows each kind of dialog built by the DialogFactory of a UiTestPlugin to StandInPlayer
 * instances, and checks what they display and which callbacks run. Every test gets a fresh
 * StandInServer with the plugin and two players, built in start and stopped in stop, and events
 * gathers callback records in firing order. The first test covers confirm, notice, multi-action,
 * list and server-links dialogs and checks that clicks count only for the player the dialog was
 * built for. The second checks form values, their defaults and the one-tick delay before onSubmit.
 * The third checks the built-in Paper dialogs and players who have left.
 */
package com.renlaza.speawaysdk.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.dialog.impl.PaperFormDialog;
import com.renlaza.speawaysdk.gui.UiTestPlugin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInDialogs;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

/** The six Paper dialogs of a plugin's DialogFactory, shown to stand-in players who click them. */
class PaperDialogsTest {

    /**
     * A new folder for each test, so each server starts without files from an earlier test.
     */
    @TempDir
    Path root;
    StandInServer server;
    DialogFactory dialogs;
    StandInPlayer steve;
    StandInPlayer alex;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    final List<String> events = new ArrayList<>();

    @BeforeEach
    void start() {
        server = StandInServer.start(root);
        dialogs = server.loadPlugin(UiTestPlugin.class).dialogs;
        steve = server.addPlayer("Steve");
        alex = server.addPlayer("Alex");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private Dialog shown(StandInPlayer player) {
        // Fails the test when nothing is shown or the shown object is not a Paper Dialog, and
        // otherwise returns it cast.
        return assertInstanceOf(Dialog.class, player.shownDialog());
    }

    @Test
    void buttonsRunTheirCallbackForTheViewerOnly() {
        // afterAction NONE: the dialog stays open and its callbacks have no use limit.
        dialogs.createConfirm("<gold>Reset?", "All progress is lost.")
                .onConfirm(p -> events.add("confirm " + p.getName()))
                .onDeny(p -> events.add("deny " + p.getName()))
                .afterAction(DialogAfterAction.NONE)
                .show(steve);
        Dialog confirm = shown(steve);
        // plain strips the formatting, so the gold tag in the title does not appear in the text
        // compared.
        assertEquals("Reset?", StandInDialogs.plain(confirm.base().title()));
        assertInstanceOf(DialogType.ConfirmationType.class, confirm.type());
        // Another player sending a click on Steve's dialog is ignored.
        alex.showDialog(confirm);
        alex.clickDialogButton("Yes");
        // Alex's click ran neither callback.
        assertEquals(List.of(), events);
        // With afterAction NONE the dialog stays open, so Steve can click No after Yes and both
        // callbacks are recorded.
        steve.clickDialogButton("Yes");
        steve.clickDialogButton("No");

        dialogs.createNotice("Info", "Hello").onAcknowledge(p -> events.add("ok " + p.getName())).show(steve);
        steve.clickDialogButton("OK");
        // A notice keeps the default after-action, so clicking OK runs the callback and closes the
        // dialog.
        assertNull(steve.shownDialog(), "closes after the action");

        dialogs.createMultiAction("Menu")
                .addAction("Warp", p -> events.add("warp"))
                .addAction("Home", "<gray>Go home", 120, p -> events.add("home"))
                .exitAction("Close", p -> events.add("close"))
                .show(steve);
        DialogType.MultiActionType multi = (DialogType.MultiActionType) shown(steve).type();
        // Warp is given no width and gets 150, while Home keeps its explicit 120.
        assertEquals(List.of(150, 120), multi.actions().stream().map(b -> b.width()).toList());
        assertEquals("Go home", StandInDialogs.plain(multi.actions().get(1).tooltip()));
        // Only Home's callback runs; warp and close are never recorded.
        steve.clickDialogButton("Home");
        // A multi-action dialog with only an exit button; clicking Leave runs its callback.
        dialogs.createMultiAction("Bye").exitAction("Leave", p -> events.add("leave")).show(steve);
        steve.clickDialogButton("Leave");

        dialogs.createList("Shop")
                .entry("Sword", new ItemStack(Material.DIAMOND), "A sharp sword", "Buy", p -> events.add("buy sword"))
                .onExit(p -> events.add("left shop"))
                .show(steve);
        // Clicking a list entry opens a second dialog titled after the entry, whose Buy button
        // runs the entry's callback; left shop is never recorded because the exit is not clicked.
        steve.clickDialogButton("Sword");
        assertEquals("Sword", StandInDialogs.plain(shown(steve).base().title()));
        steve.clickDialogButton("Buy");

        dialogs.createServerLinks("Links").onExit(p -> events.add("links closed")).show(steve);
        assertInstanceOf(DialogType.ServerLinksType.class, shown(steve).type());
        // Back is the exit button of the server-links dialog and runs onExit.
        steve.clickDialogButton("Back");

        assertEquals(List.of("confirm Steve", "deny Steve", "ok Steve", "home", "leave", "buy sword",
                "links closed"), events);
    }

    @Test
    void formHandsTypedValuesToOnSubmitOnTheMainThread() {
        // The map's order plays no part in the comparisons, because Map equality ignores order.
        Map<String, Object> submitted = new LinkedHashMap<>();
        FormDialog form = dialogs.createForm("Profile")
                .textInput("name", "Name", "")
                .booleanInput("vip", "VIP", false)
                .numberInput("age", "Age", 18, 0, 100, 1f)
                .selectInput("color", "Colour", List.of("red", "blue"))
                .confirmationActions("Cancel", "Apply")
                .onSubmit((p, values) -> {
                    // Thrown inside the callback, so a failure would surface when the tick runs
                    // it.
                    assertTrue(Bukkit.isPrimaryThread());
                    submitted.put("by", p.getName());
                    submitted.putAll(values);
                })
                .onCancel(p -> events.add("cancel " + p.getName()));
        form.show(steve);
        // One input per input method; the Cancel and Apply buttons are not counted as inputs.
        assertEquals(4, shown(steve).base().inputs().size());
        steve.submitDialog("Apply", Map.of("name", "Steve", "vip", true, "age", 42f, "color", "blue"));
        // submitDialog returns before onSubmit runs, because the callback is scheduled for a later
        // tick.
        assertEquals(Map.of(), submitted, "runs on a later tick");
        server.tick(1);
        // The age sent as the float 42 arrives as the double 42.0, and the map gains a by entry
        // next to the four input keys.
        assertEquals(Map.of("by", "Steve", "name", "Steve", "vip", true, "age", 42.0, "color", "blue"), submitted);

        // Values the client leaves out fall back to the fields' initial values.
        submitted.clear();
        form.show(steve);
        // Nothing is sent, so each value falls back: an empty name, vip false, age 18, and the
        // first option, red.
        steve.submitDialog("Apply", Map.of());
        server.tick(1);
        assertEquals(Map.of("by", "Steve", "name", "", "vip", false, "age", 18.0, "color", "red"), submitted);

        form.show(steve);
        steve.clickDialogButton("Cancel");
        // onCancel is delayed by a tick, like onSubmit.
        server.tick(1);
        assertEquals(List.of("cancel Steve"), events);

        // A PaperFormDialog built with null as its second argument throws IllegalStateException
        // from show.
        assertThrows(IllegalStateException.class, () -> new PaperFormDialog("No plugin", null).show(steve));
    }

    @Test
    void builtInDialogsAreShownToOnlinePlayersOnly() {
        dialogs.showServerLinks(steve);
        // assertSame shows that Paper's own constant is sent, not a copy.
        assertSame(Dialog.SERVER_LINKS, steve.shownDialog());
        dialogs.showQuickActions(steve);
        assertSame(Dialog.QUICK_ACTIONS, steve.shownDialog());
        dialogs.showCustomOptions(steve);
        assertSame(Dialog.CUSTOM_OPTIONS, steve.shownDialog());

        // After Alex is removed, neither a built-in nor a custom dialog reaches him, so
        // shownDialog stays null.
        server.removePlayer(alex);
        dialogs.showServerLinks(alex);
        dialogs.createNotice("Gone", "Nobody sees this").show(alex);
        assertNull(alex.shownDialog());
    }
}
