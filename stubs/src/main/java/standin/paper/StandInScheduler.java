// Stand-in runtime (Paper server): the Bukkit scheduler; sync tasks run on the server's main thread in tick(), async ones on a thread pool.
package standin.paper;

import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<Task> added = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>((a, b) -> a.nextRun != b.nextRun
            ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
    private final Map<Integer, Task> live = new ConcurrentHashMap<>();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread - " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    public long currentTick() {
        return currentTick;
    }

    /** Runs one tick on the calling (main) thread: every sync task now due, and hands due async tasks to the pool. */
    void tick() {
        long tick = ++currentTick;
        for (Task task; (task = added.poll()) != null; ) {
            queue.add(task);
        }
        while (!queue.isEmpty() && queue.peek().nextRun <= tick) {
            Task task = queue.poll();
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = tick + task.period;
                queue.add(task);
            } else {
                live.remove(task.id);
            }
            if (task.sync) {
                task.runLogged();
            } else {
                async.execute(task::runLogged);
            }
        }
    }

    private Task schedule(Plugin plugin, Object body, long delay, long period, boolean sync) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId.getAndIncrement(), plugin, body, period <= 0 ? -1 : period, sync);
        task.nextRun = currentTick + Math.max(1, delay);
        live.put(task.id, task);
        if (!sync && delay <= 0) {
            // An async task without delay starts at once, like Paper's async scheduler.
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
                added.add(task);
            } else {
                live.remove(task.id);
            }
            async.execute(task::runLogged);
            return task;
        }
        added.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = live.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        live.values().removeIf(task -> {
            if (task.owner == plugin) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }

    @Override
    public boolean isQueued(int taskId) {
        return live.containsKey(taskId);
    }

    /** Stops the async pool, waiting a little for running tasks. */
    void shutdown() {
        live.values().forEach(task -> task.cancelled = true);
        live.clear();
        async.shutdown();
        try {
            async.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final class Task implements BukkitTask {

        final int id;
        final Plugin owner;
        final Object body;
        final long period;
        final boolean sync;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Object body, long period, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.sync = sync;
        }

        @SuppressWarnings("unchecked")
        void runLogged() {
            if (cancelled) {
                return;
            }
            try {
                if (body instanceof Runnable runnable) {
                    runnable.run();
                } else {
                    ((Consumer<? super BukkitTask>) body).accept(this);
                }
            } catch (Throwable t) {
                server.log("WARN", "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
