// Stand-in runtime (Velocity proxy): a plain Velocity proxy in one process: plugins (velocity-plugin.json + Guice), events, scheduler, players, backend servers.
package standin.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;
import standin.ConsoleLines;
import standin.StandInPluginClassLoader;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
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
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

/**
 * The stand-in Velocity proxy. In-process use (tests):
 * <pre>
 * StandInProxy proxy = StandInProxy.start(tempDir);        // writes tempDir/velocity.toml (bind on loopback) if missing
 * MyPlugin p = proxy.loadPlugin(MyPlugin.class);           // velocity-plugin.json on the class path whose main is the class;
 *                                                          // built by Guice, data directory tempDir/plugins/&lt;id&gt;
 * proxy.loadPlugins(tempDir.resolve("plugins"));           // or: plugin jars (their own classes first)
 * proxy.initialize();                                      // ProxyInitializeEvent
 * StandInBackend lobby = proxy.addServer("lobby");
 * StandInProxyPlayer steve = proxy.addPlayer("Steve");     // on the proxy, on no server yet
 * proxy.connect(steve, lobby);                             // ServerConnectedEvent, switch, ServerPostConnectEvent
 * lobby.sendPluginMessage(steve, "bungeecord:main", data); // backend -> proxy (PluginMessageEvent on registered channels)
 * lobby.received();                                        // proxy -> backend
 * proxy.waitUntil(() -> ..., Duration.ofSeconds(5));       // the scheduler runs on its own thread
 * proxy.log();                                             // every printed line
 * proxy.shutdown();                                        // ProxyShutdownEvent, scheduler stops
 * </pre>
 * A plugin's {@code java.util.logging.Logger} is Guice's own binding (Guice refuses another one): the logger named
 * after the main class, which the proxy routes to its console with the prefix "[id]".
 * From a shell, {@link #main} runs the jars of {@code <root>/plugins} until "shutdown" (see README, "Velocity start").
 */
public final class StandInProxy implements ProxyServer {

    private static final String DESCRIPTION = "velocity-plugin.json";

    /** A loaded plugin: its id, instance and the logger the proxy keeps configured for it. */
    private record LoadedPlugin(String id, Object instance, Logger logger) {
    }

    private final Path root;
    private final StandInEventManager eventManager = new StandInEventManager(this);
    private final StandInProxyScheduler scheduler = new StandInProxyScheduler(this);
    private final Set<ChannelIdentifier> channels = ConcurrentHashMap.newKeySet();
    private final List<LoadedPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<UUID, StandInProxyPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, StandInBackend> servers = new ConcurrentHashMap<>();
    private final List<URLClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final ConsoleLines lines = new ConsoleLines();
    private final ChannelRegistrar registrar = new ChannelRegistrar() {
        @Override
        public void register(ChannelIdentifier... identifiers) {
            channels.addAll(List.of(identifiers));
        }

        @Override
        public void unregister(ChannelIdentifier... identifiers) {
            List.of(identifiers).forEach(channels::remove);
        }
    };
    private volatile boolean shutDown;

    private StandInProxy(Path root) {
        this.root = root;
    }

    /** Starts a proxy rooted at {@code root}: plugins in root/plugins, config root/velocity.toml (written if missing). */
    public static StandInProxy start(Path root) {
        StandInProxy proxy = new StandInProxy(root);
        try {
            Files.createDirectories(root.resolve("plugins"));
            Path config = root.resolve("velocity.toml");
            if (!Files.exists(config)) {
                Files.writeString(config, "# Stand-in Velocity proxy configuration\nbind = \"127.0.0.1:25577\"\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot prepare " + root, e);
        }
        proxy.log("INFO", "Booting up " + proxy.getVersion().getName() + " " + proxy.getVersion().getVersion() + " in " + root.toAbsolutePath(), null);
        return proxy;
    }

    public Path root() {
        return root;
    }

    // ---- plugins ----

    /** Builds the plugin with this main class from the class path (see class javadoc) and registers it as a listener. */
    public <T> T loadPlugin(Class<T> mainClass) {
        ClassLoader loader = mainClass.getClassLoader();
        String beside = mainClass.getPackageName().replace('.', '/') + "/" + DESCRIPTION;
        try {
            List<URL> candidates = new ArrayList<>();
            for (Enumeration<URL> e = loader.getResources(DESCRIPTION); e.hasMoreElements(); ) {
                candidates.add(e.nextElement());
            }
            for (Enumeration<URL> e = loader.getResources(beside); e.hasMoreElements(); ) {
                candidates.add(e.nextElement());
            }
            for (URL url : candidates) {
                try (InputStream in = url.openStream()) {
                    JsonObject description = readDescription(in);
                    if (mainClass.getName().equals(description.get("main").getAsString())) {
                        return mainClass.cast(create(description, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DESCRIPTION + " for " + mainClass.getName(), e);
        }
        throw new IllegalStateException("No " + DESCRIPTION + " on the class path names main: " + mainClass.getName());
    }

    /**
     * Loads every plugin jar of {@code dir} by its velocity-plugin.json, each after the plugins it names in
     * "dependencies"; a jar that fails is logged and skipped.
     */
    public List<Object> loadPlugins(Path dir) throws IOException {
        List<Object> loaded = new ArrayList<>();
        List<Path> jars;
        try (Stream<Path> list = Files.list(dir)) {
            jars = list.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        Map<JsonObject, Path> found = new LinkedHashMap<>();
        for (Path jar : jars) {
            JsonObject description;
            try (JarFile jarFile = new JarFile(jar.toFile())) {
                var entry = jarFile.getJarEntry(DESCRIPTION);
                if (entry == null) {
                    log("ERROR", "Unable to load plugin " + jar + ": it has no " + DESCRIPTION, null);
                    continue;
                }
                try (InputStream in = jarFile.getInputStream(entry)) {
                    description = readDescription(in);
                }
            } catch (RuntimeException e) {
                log("ERROR", "Unable to load plugin " + jar + ": " + e.getMessage(), null);
                continue;
            }
            found.put(description, jar);
        }
        List<JsonObject> waiting = new ArrayList<>(found.keySet());
        while (!waiting.isEmpty()) {
            JsonObject description = waiting.stream().filter(d -> dependencies(d).noneMatch(id -> waiting.stream()
                    .anyMatch(other -> other != d && id.equals(other.get("id").getAsString())))).findFirst().orElse(waiting.get(0));
            waiting.remove(description);
            Path jar = found.get(description);
            URLClassLoader loader = new PluginClassLoader(jar, getClass().getClassLoader(), loaders);
            loaders.add(loader);
            try {
                loaded.add(create(description, loader));
            } catch (RuntimeException e) {
                log("ERROR", "Unable to load plugin " + jar, e);
            }
        }
        return loaded;
    }

    /** The ids a plugin's "dependencies" name (optional or not). */
    private static Stream<String> dependencies(JsonObject description) {
        return description.has("dependencies")
                ? description.getAsJsonArray("dependencies").asList().stream().map(d -> d.getAsJsonObject().get("id").getAsString())
                : Stream.empty();
    }

    private static JsonObject readDescription(InputStream in) {
        JsonObject description = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : List.of("id", "main")) {
            if (!description.has(key) || description.get(key).getAsString().isBlank()) {
                throw new IllegalArgumentException(DESCRIPTION + " has no " + key);
            }
        }
        return description;
    }

    private Object create(JsonObject description, ClassLoader loader) {
        String id = description.get("id").getAsString();
        String version = description.has("version") ? description.get("version").getAsString() : "unknown";
        String main = description.get("main").getAsString();
        Path dataDirectory = root.resolve("plugins").resolve(id);
        log("INFO", "Loaded plugin " + id + " " + version, null);
        try {
            Class<?> mainClass = Class.forName(main, true, loader);
            Logger logger = pluginLogger(mainClass.getName(), id);
            Object instance = Guice.createInjector(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ProxyServer.class).toInstance(StandInProxy.this);
                    bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
                }
            }).getInstance(mainClass);
            plugins.add(new LoadedPlugin(id, instance, logger));
            eventManager.register(instance, instance);
            return instance;
        } catch (ClassNotFoundException | LinkageError e) {
            throw new IllegalStateException("Cannot load main class " + main + " of " + id, e);
        }
    }

    /** Guice injects {@code Logger.getLogger(<main class>)}; its records go to the console as "[id] message". */
    private Logger pluginLogger(String name, String id) {
        Logger logger = Logger.getLogger(name);
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    log(ConsoleLines.levelName(record.getLevel()), "[" + id + "]: " + new SimpleFormatter().formatMessage(record), record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    String pluginId(Object plugin) {
        for (LoadedPlugin loaded : plugins) {
            if (loaded.instance() == plugin) {
                return loaded.id();
            }
        }
        return String.valueOf(plugin);
    }

    /** Classes and resources inside the plugin jar come from the jar first, then classes from the other plugin jars, everything else from the proxy. */
    private static final class PluginClassLoader extends StandInPluginClassLoader {

        static {
            ClassLoader.registerAsParallelCapable();
        }

        PluginClassLoader(Path jar, ClassLoader parent, List<URLClassLoader> plugins) throws IOException {
            super(jar.getFileName().toString(), jar.toUri().toURL(), parent, plugins);
        }

        @Override
        public URL getResource(String name) {
            URL inJar = findResource(name);
            return inJar != null ? inJar : super.getResource(name);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Class<?> type;
            try {
                type = findClass(name);
            } catch (ClassNotFoundException notInPluginJars) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    // ---- lifecycle ----

    /** Fires ProxyInitializeEvent (plugins start). */
    public void initialize() {
        eventManager.fire(new ProxyInitializeEvent());
        log("INFO", "Done! Listening on " + bindAddress(), null);
    }

    private String bindAddress() {
        try {
            for (String line : Files.readAllLines(root.resolve("velocity.toml"))) {
                if (line.strip().startsWith("bind")) {
                    return line.substring(line.indexOf('=') + 1).strip().replace("\"", "");
                }
            }
        } catch (IOException ignored) {
            // no config: nothing to show
        }
        return "(no bind in velocity.toml)";
    }

    /** Fires ProxyShutdownEvent, stops the scheduler and forgets listeners, players and channels. */
    public void shutdown() {
        if (shutDown) {
            return;
        }
        shutDown = true;
        log("INFO", "Shutting down the proxy...", null);
        for (StandInProxyPlayer player : new ArrayList<>(players.values())) {
            removePlayer(player);
        }
        eventManager.fire(new ProxyShutdownEvent());
        scheduler.shutdown();
        eventManager.unregisterAll();
        channels.clear();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // the jar stays open until exit
            }
        }
        log("INFO", "Closing endpoint " + bindAddress(), null);
    }

    /** Polls {@code condition} until it holds or {@code timeout} passes; true when it holds. */
    public boolean waitUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
        return true;
    }

    // ---- players and servers ----

    public StandInBackend addServer(String name) {
        return servers.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new StandInBackend(this, name));
    }

    /** An offline-mode player (name-based UUID) joins the proxy, on no server yet. */
    public StandInProxyPlayer addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInProxyPlayer player = new StandInProxyPlayer(name, uuid);
        players.put(uuid, player);
        log("INFO", "[connected player] " + name + " (/127.0.0.1:50000) has connected", null);
        return player;
    }

    /** Moves the player to {@code server}: ServerConnectedEvent (still on the old server), switch, ServerPostConnectEvent. */
    public void connect(StandInProxyPlayer player, StandInBackend server) {
        eventManager.fire(new ServerConnectedEvent());
        StandInBackend.Connection previous = player.connection();
        player.connection(server.new Connection(player));
        if (previous != null) {
            previous.close();
        }
        log("INFO", "[server connection] " + player.getUsername() + " -> " + server.name() + " has connected", null);
        eventManager.fire(new ServerPostConnectEvent());
    }

    public void removePlayer(StandInProxyPlayer player) {
        if (players.remove(player.getUniqueId()) == null) {
            return;
        }
        StandInBackend.Connection connection = player.connection();
        player.connection(null);
        if (connection != null) {
            connection.close();
        }
        log("INFO", "[connected player] " + player.getUsername() + " (/127.0.0.1:50000) has disconnected", null);
    }

    boolean isRegistered(ChannelIdentifier identifier) {
        return channels.contains(identifier);
    }

    // ---- log ----

    /** Every line printed so far. */
    public List<String> log() {
        return lines.all();
    }

    /** Prints "[HH:mm:ss LEVEL]: message" (and the stack trace) and keeps the line. */
    void log(String level, String message, Throwable thrown) {
        lines.print(level, message, thrown);
    }

    // ---- ProxyServer ----

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return Optional.ofNullable(players.get(uuid));
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return registrar;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ProxyVersion getVersion() {
        return new ProxyVersion("Velocity", "3.4.0-stand-in");
    }

    // ---- shell ----

    /**
     * {@code java standin.velocity.StandInProxy <root>}: loads the jars of root/plugins, initializes, then reads
     * console commands from stdin until "shutdown" or "end" (or end of input), and shuts down.
     */
    public static void main(String[] args) throws IOException {
        StandInProxy proxy = start(Path.of(args.length > 0 ? args[0] : "velocity-run"));
        proxy.loadPlugins(proxy.root().resolve("plugins"));
        proxy.initialize();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String command = line.strip();
            if (command.equals("shutdown") || command.equals("end")) {
                break;
            }
            if (!command.isEmpty()) {
                proxy.log("INFO", "Unknown command: " + command + " (this stand-in knows only shutdown/end)", null);
            }
        }
        proxy.shutdown();
    }
}
