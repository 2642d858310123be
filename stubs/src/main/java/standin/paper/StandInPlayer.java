// Stand-in runtime (Paper server): an online player; keeps what it is sent and the command list it received.
package standin.paper;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private PlayerProfile profile;
    private volatile boolean online;
    private boolean op;
    private List<String> sentCommands = List.of();
    private final StandInPlayerInventory inventory;
    private StandInInventoryView openView;
    private volatile DialogLike shownDialog;

    public StandInPlayer(StandInServer server, PlayerProfile profile, Location location) {
        super(profile.getId(), location);
        this.server = server;
        this.profile = profile.clone();
        this.inventory = new StandInPlayerInventory(this);
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return profile.clone();
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile.clone();
    }

    @Override
    public Location getEyeLocation() {
        // The eyes are always 1.62 above the feet, even when sneaking; on a server the eye height
        // follows the player's pose.
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Plain text of every chat message this player was sent, oldest first. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        // An operator holds every permission here, and others hold only what addPermission gave;
        // Bukkit applies each registered permission's default, so an op can lack a default-false
        // permission and anyone can have a default-true one.
        return op || permissions.contains(name);
    }

    public void addPermission(String name) {
        permissions.add(name);
    }

    /** The command labels the player was sent when joining, after PlayerCommandSendEvent handlers ran. */
    public List<String> sentCommands() {
        return sentCommands;
    }

    void setSentCommands(List<String> commands) {
        this.sentCommands = List.copyOf(commands);
    }

    // ---- inventories (what triumph-gui menus use) ----

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        StandInInventoryView view = new StandInInventoryView(top, inventory, this);
        if (!new InventoryOpenEvent(view).callEvent()) {
            return null;
        }
        openView = view;
        top.getViewers().add(this);
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open view, if any, after telling the listeners (InventoryCloseEvent). */
    @Override
    public void closeInventory() {
        StandInInventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        view.getTopInventory().getViewers().remove(this);
        new InventoryCloseEvent(view).callEvent();
    }

    @Override
    public boolean isSleeping() {
        return false;
    }

    /**
     * The empty body resends nothing; on a server this call resends the inventory contents to the
     * client.
     */
    @Override
    public void updateInventory() {
    }

    /** Left-clicks a raw slot of the open view (top inventory first, then the player's own). */
    public InventoryClickEvent click(int rawSlot) {
        if (openView == null) {
            throw new IllegalStateException(getName() + " has no inventory open");
        }
        return openView.click(rawSlot, ClickType.LEFT);
    }

    // ---- dialogs ----

    @Override
    public void showDialog(DialogLike dialog) {
        shownDialog = dialog;
    }

    @Override
    public void closeDialog() {
        shownDialog = null;
    }

    /** The dialog on this player's screen, or null. */
    public DialogLike shownDialog() {
        return shownDialog;
    }

    /** Clicks the button of the shown dialog whose label reads {@code label} (see StandInDialogs.click). */
    public void clickDialogButton(String label) {
        StandInDialogs.click(this, label, Map.of());
    }

    /** Fills the shown form with {@code values} (text, Boolean, Float by key) and clicks {@code label}. */
    public void submitDialog(String label, Map<String, ?> values) {
        StandInDialogs.click(this, label, values);
    }

    private final Map<java.util.UUID, Set<org.bukkit.plugin.Plugin>> hiddenEntities = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();
    private boolean sneaking;

    @Override
    public void hideEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity) {
        if (!entity.getUniqueId().equals(getUniqueId())) {
            hiddenEntities.computeIfAbsent(entity.getUniqueId(), id -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(plugin);
        }
    }

    @Override
    public void showEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity) {
        Set<org.bukkit.plugin.Plugin> hiders = hiddenEntities.get(entity.getUniqueId());
        if (hiders != null) {
            hiders.remove(plugin);
            if (hiders.isEmpty()) {
                hiddenEntities.remove(entity.getUniqueId());
            }
        }
    }

    @Override
    public boolean canSee(org.bukkit.entity.Entity entity) {
        return !hiddenEntities.containsKey(entity.getUniqueId());
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** Fails like Paper when the plugin has not registered the outgoing channel. */
    @Override
    public void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            // Bukkit throws ChannelNotRegisteredException with this message, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
        }
        // The message is recorded even if the client never registered the channel; Paper sends
        // only on channels the client listens to.
        pluginMessages.add(new PluginMessage(source, channel, message.clone()));
    }

    /** Every plugin message sent to this player, oldest first. */
    public List<PluginMessage> pluginMessages() {
        return new ArrayList<>(pluginMessages);
    }

    public record PluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] data) {
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + getName() + "}";
    }
}
