// Stand-in runtime (Paper server): the Bukkit scheduler; tasks run on the server's main thread in tick().
package standin.paper;

import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Tasks scheduled from any thread since the last tick. */
    private final ConcurrentLinkedQueue<Task> added = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>((a, b) -> a.nextRun != b.nextRun
            ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
    private final Map<Integer, Task> live = new ConcurrentHashMap<>();
    private volatile long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    public long currentTick() {
        return currentTick;
    }

    /** Runs one tick on the calling (main) thread: every task now due, in due order. */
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
            task.runLogged();
        }
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        // A delay below one tick runs on the next tick, as on Paper.
        Task task = new Task(nextId.getAndIncrement(), plugin, body, period, currentTick + Math.max(1, delay));
        live.put(task.id, task);
        added.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below one, negative ones included, repeats every tick here; Paper turns a
        // period of zero into one tick but runs a task with a negative period only once.
        return schedule(plugin, task, delay, Math.max(1, period));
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

    /** Cancels every task (server stop). */
    void shutdown() {
        live.values().forEach(task -> task.cancelled = true);
        live.clear();
    }

    private final class Task implements BukkitTask {

        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long period, long nextRun) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.nextRun = nextRun;
        }

        void runLogged() {
            try {
                body.run();
            } catch (Throwable t) {
                server.log("WARN", "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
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
