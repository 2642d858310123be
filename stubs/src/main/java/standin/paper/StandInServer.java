// Stand-in runtime (Paper server): a plain Paper server in one process: plugins, tick loop, worlds, players, console.
package standin.paper;

import com.destroystokyo.paper.profile.PlayerProfile;
import standin.ConsoleLines;
import standin.StandInPluginClassLoader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in Paper server. In-process use (tests):
 * <pre>
 * StandInServer server = StandInServer.start(tempDir);            // Bukkit.getServer() is it; calling thread = main thread; world "world"
 * MyPlugin p = server.loadPlugin(MyPlugin.class);                 // plugin.yml on the class path whose main is the class (or
 *                                                                 // &lt;package dir&gt;/plugin.yml beside it); onLoad + onEnable; data folder root/plugins/&lt;name&gt;/
 * StandInPlayer steve = server.addPlayer("Steve");               // joins: PlayerJoinEvent, then PlayerCommandSendEvent
 * server.tick(5);                                                 // runs 5 ticks of the scheduler on the calling thread
 * server.tickUntil(() -> future.isDone(), Duration.ofSeconds(5)); // ticks until true (async work may finish meanwhile)
 * server.log();                                                   // every printed line: plugin loggers, console messages, dispatched commands
 * server.stop();                                                  // disables plugins (reverse order), clears Bukkit's server
 * </pre>
 * Also: {@code removePlayer}, {@code addProfile} (profile cache for PlayerProfile.complete/update),
 * {@code registerCommand(label, handler)} (what {@code dispatchCommand} runs), {@code loadPlugins(dir)} (plugin jars).
 * From a shell, {@link #main} runs the jars of {@code <root>/plugins} on a 20 TPS tick loop (see README, "Paper start").
 */
public final class StandInServer implements Server {


    private final Path root;
    private final Thread mainThread;
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInMessenger messenger = new StandInMessenger();
    private final StandInConsole console = new StandInConsole(this);
    private final Logger logger;
    private final ConsoleLines lines = new ConsoleLines();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerProfile> profiles = new ConcurrentHashMap<>();
    private final Map<String, BiPredicate<CommandSender, String[]>> commands = new ConcurrentHashMap<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private boolean stopped;

    private StandInServer(Path root) {
        this.root = root;
        this.mainThread = Thread.currentThread();
        this.logger = new ServerLogger("Minecraft", null);
        worlds.add(new StandInWorld("world"));
    }

    /** Starts a server rooted at {@code root} (plugins in root/plugins) and makes it Bukkit's server. */
    public static StandInServer start(Path root) {
        StandInServer server = new StandInServer(root);
        try {
            Files.createDirectories(root.resolve("plugins"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + root.resolve("plugins"), e);
        }
        Bukkit.setServer(server);
        server.log("INFO", "Starting stand-in Paper server " + server.getBukkitVersion() + " in " + root.toAbsolutePath(), null);
        return server;
    }

    public Path root() {
        return root;
    }

    // ---- plugins ----

    /** Loads, and enables, the plugin with this main class from the class path (see class javadoc). */
    public <T extends JavaPlugin> T loadPlugin(Class<T> mainClass) {
        PluginDescriptionFile description = findDescription(mainClass);
        File file = codeSource(mainClass);
        Plugin plugin = instantiate(description, mainClass.getClassLoader(), file);
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return mainClass.cast(plugin);
    }

    private static PluginDescriptionFile findDescription(Class<?> mainClass) {
        ClassLoader loader = mainClass.getClassLoader();
        String beside = mainClass.getPackageName().replace('.', '/') + "/plugin.yml";
        try {
            List<URL> candidates = new ArrayList<>();
            for (Enumeration<URL> e = loader.getResources("plugin.yml"); e.hasMoreElements(); ) {
                candidates.add(e.nextElement());
            }
            for (Enumeration<URL> e = loader.getResources(beside); e.hasMoreElements(); ) {
                candidates.add(e.nextElement());
            }
            for (URL url : candidates) {
                try (InputStream in = url.openStream()) {
                    PluginDescriptionFile description = new PluginDescriptionFile(in);
                    if (description.getMain().equals(mainClass.getName())) {
                        return description;
                    }
                }
            }
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalStateException("Cannot read plugin.yml for " + mainClass.getName(), e);
        }
        throw new IllegalStateException("No plugin.yml on the class path names main: " + mainClass.getName());
    }

    private static File codeSource(Class<?> type) {
        try {
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return null;
        }
    }

    private Plugin instantiate(PluginDescriptionFile description, ClassLoader loader, File file) {
        File dataFolder = root.resolve("plugins").resolve(description.getName()).toFile();
        PluginInit.offer(new PluginInit(this, description, file, dataFolder, loader, new PluginLogger(description.getName())));
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            Plugin plugin = (Plugin) main.getDeclaredConstructor().newInstance();
            pluginManager.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create " + description.getFullName() + " (main " + description.getMain() + ")", e);
        } finally {
            try {
                PluginInit.take();
            } catch (IllegalStateException alreadyTaken) {
                // the constructor took it
            }
        }
    }

    /** Loads every plugin jar of {@code dir} by its plugin.yml, then enables them; both after the plugins they (soft)depend on. */
    public List<Plugin> loadPlugins(Path dir) throws IOException {
        List<Plugin> loaded = new ArrayList<>();
        List<Path> jars;
        try (Stream<Path> list = Files.list(dir)) {
            jars = list.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        Map<PluginDescriptionFile, Path> found = new LinkedHashMap<>();
        for (Path jar : jars) {
            PluginDescriptionFile description;
            try (JarFile jarFile = new JarFile(jar.toFile())) {
                var entry = jarFile.getJarEntry("plugin.yml");
                if (entry == null) {
                    log("ERROR", "Could not load '" + jar + "': Jar does not contain plugin.yml", null);
                    continue;
                }
                try (InputStream in = jarFile.getInputStream(entry)) {
                    description = new PluginDescriptionFile(in);
                }
            } catch (InvalidDescriptionException e) {
                log("ERROR", "Could not load '" + jar + "': " + e.getMessage(), null);
                continue;
            }
            found.put(description, jar);
        }
        for (PluginDescriptionFile description : pluginManager.loadOrder(List.copyOf(found.keySet()))) {
            Path jar = found.get(description);
            URLClassLoader loader = new StandInPluginClassLoader(description.getName(), jar.toUri().toURL(), getClass().getClassLoader(), loaders);
            loaders.add(loader);
            try {
                Plugin plugin = instantiate(description, loader, jar.toFile());
                log("INFO", "[" + plugin.getName() + "] Loading server plugin " + description.getFullName(), null);
                plugin.onLoad();
                loaded.add(plugin);
            } catch (RuntimeException | LinkageError e) {
                log("ERROR", "Could not load '" + jar + "'", e);
            }
        }
        for (Plugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
        return loaded;
    }

    // ---- ticks ----

    /** Runs {@code ticks} ticks on the calling thread (which must be the main thread). */
    public void tick(int ticks) {
        requireMainThread();
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Ticks until {@code condition} holds or {@code timeout} passes; true when it holds. */
    public boolean tickUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (true) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            tick(1);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    private void requireMainThread() {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Ticks run on the server's main thread " + mainThread.getName());
        }
    }

    // ---- players and profiles ----

    /** An offline-mode player (name-based UUID, no textures) joins. */
    public StandInPlayer addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return addPlayer(createProfile(uuid, name));
    }

    /** A player with this (complete) profile joins: PlayerJoinEvent, then the command list (PlayerCommandSendEvent). */
    public StandInPlayer addPlayer(PlayerProfile profile) {
        requireMainThread();
        if (!profile.isComplete()) {
            throw new IllegalArgumentException("A joining player needs a name and an id: " + profile);
        }
        addProfile(profile);
        World world = worlds.get(0);
        StandInPlayer player = new StandInPlayer(this, profile, world.getSpawnLocation());
        players.put(player.getUniqueId(), player);
        ((StandInWorld) world).addEntity(player);
        player.setOnline(true);
        log("INFO", player.getName() + "[/127.0.0.1] logged in with entity id " + player.getEntityId(), null);
        PlayerJoinEvent join = new PlayerJoinEvent(player, Component.text(player.getName() + " joined the game"));
        pluginManager.callEvent(join);
        if (join.joinMessage() != null) {
            broadcast(join.joinMessage());
        }
        List<String> sent = new ArrayList<>(knownCommands());
        pluginManager.callEvent(new PlayerCommandSendEvent(player, sent));
        player.setSentCommands(sent);
        return player;
    }

    /** The player quits: PlayerQuitEvent, then it is offline and out of its world. */
    public void removePlayer(Player player) {
        requireMainThread();
        StandInPlayer online = players.remove(player.getUniqueId());
        if (online == null) {
            return;
        }
        PlayerQuitEvent quit = new PlayerQuitEvent(online, Component.text(online.getName() + " left the game"));
        pluginManager.callEvent(quit);
        // As Paper does after the quit event, an open menu is closed (InventoryCloseEvent).
        online.closeInventory();
        online.setOnline(false);
        if (online.getWorld() instanceof StandInWorld world) {
            world.removeEntity(online);
        }
        if (quit.quitMessage() != null) {
            broadcast(quit.quitMessage());
        }
    }

    private void broadcast(Component message) {
        players.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    /** Remembers a profile (with its properties) for PlayerProfile.complete/completeFromCache/update. */
    public void addProfile(PlayerProfile profile) {
        profiles.put(profile.getId(), profile.clone());
    }

    private PlayerProfile cachedProfile(PlayerProfile wanted) {
        if (wanted.getId() != null) {
            return profiles.get(wanted.getId());
        }
        for (PlayerProfile known : profiles.values()) {
            if (known.getName() != null && known.getName().equalsIgnoreCase(wanted.getName())) {
                return known;
            }
        }
        return null;
    }

    // ---- commands ----

    /** Registers what {@code dispatchCommand} runs for {@code label} (also reachable as "namespace:label"). */
    public void registerCommand(String label, BiPredicate<CommandSender, String[]> handler) {
        commands.put(label.toLowerCase(Locale.ROOT), handler);
    }

    /** The labels a joining player is sent: vanilla's and registered ones, each also as "namespace:label". */
    private List<String> knownCommands() {
        List<String> labels = new ArrayList<>();
        for (String vanilla : List.of("help", "list", "me", "msg", "tell", "teammsg", "trigger")) {
            labels.add(vanilla);
            labels.add("minecraft:" + vanilla);
        }
        for (String label : commands.keySet()) {
            if (!label.contains(":")) {
                labels.add(label);
                labels.add("bukkit:" + label);
            }
        }
        return labels;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (sender instanceof ConsoleCommandSender) {
            log("INFO", "Console dispatched command: " + line, null);
        } else {
            log("INFO", sender.getName() + " issued server command: /" + line, null);
        }
        String[] parts = line.trim().split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Only handlers given to registerCommand run: a command declared in a plugin.yml, or a
        // vanilla one such as list, finds no handler here, whereas Paper's command map would run
        // it.
        BiPredicate<CommandSender, String[]> handler = commands.get(label);
        if (handler == null && label.contains(":")) {
            // Any namespace is dropped, so "foo:give" reaches the handler registered for "give";
            // Paper accepts only the namespace a command was actually registered under.
            handler = commands.get(label.substring(label.indexOf(':') + 1));
        }
        if (handler == null) {
            sender.sendMessage("Unknown or incomplete command, see below for error: " + line);
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return handler.test(sender, args);
    }

    // ---- stop ----

    /** Disables every plugin (last loaded first), stops the scheduler and clears Bukkit's server. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        log("INFO", "Stopping server", null);
        for (Player player : new ArrayList<>(players.values())) {
            if (isPrimaryThread()) {
                removePlayer(player);
            }
        }
        List<Plugin> all = new ArrayList<>(pluginManager.enabledOrder);
        for (int i = all.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(all.get(i));
        }
        scheduler.shutdown();
        org.bukkit.event.HandlerList.unregisterAll();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // the jar stays open until exit
            }
        }
        log("INFO", "Stopped.", null);
        Bukkit.setServer(null);
    }

    // ---- log ----

    /** Every line printed so far. */
    public List<String> log() {
        return lines.all();
    }

    /** Prints "[HH:mm:ss LEVEL]: message" (and the stack trace) and keeps the lines. */
    void log(String level, String message, Throwable thrown) {
        lines.print(level, message, thrown);
    }

    /** The server logger: records go to {@link #log}. */
    private class ServerLogger extends Logger {

        private final String prefix;

        ServerLogger(String name, String prefix) {
            super(name, null);
            this.prefix = prefix;
            setUseParentHandlers(false);
        }

        @Override
        public void log(LogRecord record) {
            if (!isLoggable(record.getLevel())) {
                return;
            }
            String message = new SimpleFormatter().formatMessage(record);
            StandInServer.this.log(ConsoleLines.levelName(record.getLevel()), prefix == null ? message : "[" + prefix + "] " + message, record.getThrown());
        }
    }

    /** A plugin's logger: its lines carry "[PluginName] ". */
    private final class PluginLogger extends ServerLogger {

        PluginLogger(String pluginName) {
            super(pluginName, pluginName);
        }
    }

    // ---- Server ----

    @Override
    public String getBukkitVersion() {
        // Always this fixed string, whichever Bukkit or Paper API jar is on the class path at run
        // time.
        return "1.21.8-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return root.resolve("plugins").toFile();
    }

    /** {@code server-port} of root/server.properties; 25565 when there is none. */
    @Override
    public int getPort() {
        java.util.Properties props = new java.util.Properties();
        // server.properties is read again on every call, so edits to the file show up at once; a
        // running Paper server reads its port once, at startup.
        try (InputStream in = Files.newInputStream(root.resolve("server.properties"))) {
            props.load(in);
        } catch (IOException e) {
            return 25565;
        }
        try {
            return Integer.parseInt(props.getProperty("server-port", "25565").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public File getWorldContainer() {
        return root.toFile();
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInMessenger getMessenger() {
        return messenger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot: players who join or quit after this call do not show up in it, unlike Paper,
        // whose online-player collection is a live unmodifiable view.
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (StandInPlayer player : players.values()) {
            // The first prefix match in the map's iteration order wins. Paper picks the match
            // whose name is closest in length: for "Ste" with Steve and Stephanie online, Paper
            // returns Steve (2 extra letters against 6), while this may return either.
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                return player;
            }
        }
        return null;
    }

    private Player getPlayerExact(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    /** Adds a world (others' world creation goes through here). */
    public void addWorld(World world) {
        worlds.add(world);
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            // Names compare case-sensitively, so getWorld("World") misses "world" and createWorld
            // would add a second world for it. Paper looks worlds up by name case-insensitively.
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public synchronized World createWorld(org.bukkit.WorldCreator creator) {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous world create: " + creator.name());
        }
        World world = getWorld(creator.name());
        if (world == null) {
            world = new StandInWorld(creator.name());
            addWorld(world);
            log("INFO", "Preparing level \"" + creator.name() + "\"", null);
        }
        return world;
    }

    @Override
    public org.bukkit.block.data.BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public PlayerProfile createProfile(UUID uuid, String name) {
        return new StandInPlayerProfile(uuid, name, this::cachedProfile);
    }

    // ---- shell ----

    /**
     * {@code StandInServer <root> [seconds]}: loads the plugin jars of root/plugins, runs 20 ticks a second
     * for {@code seconds} (default: until "stop" or end of input), then stops.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <root> [seconds]");
            System.exit(2);
        }
        StandInServer server = start(Path.of(args[0]));
        server.loadPlugins(server.root.resolve("plugins"));
        server.log("INFO", "Done! " + server.pluginManager.getPlugins().length + " plugin(s) loaded.", null);
        long end = args.length > 1 ? System.nanoTime() + Duration.ofSeconds(Long.parseLong(args[1])).toNanos() : Long.MAX_VALUE;
        var stdin = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        while (System.nanoTime() < end) {
            long tickStart = System.nanoTime();
            server.tick(1);
            if (args.length == 1 && stdin.ready()) {
                String line = stdin.readLine();
                if (line == null || line.trim().equals("stop")) {
                    break;
                }
                server.dispatchCommand(server.console, line.trim());
            }
            long sleep = 50_000_000L - (System.nanoTime() - tickStart);
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        server.stop();
    }
}
