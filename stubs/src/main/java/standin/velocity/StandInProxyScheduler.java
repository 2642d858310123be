// Stand-in runtime (Velocity proxy): the scheduler; every task runs on one "Velocity Task Scheduler" thread.
package standin.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class StandInProxyScheduler implements Scheduler {

    /** The name of the thread that runs every task. */
    static final String THREAD_NAME = "Velocity Task Scheduler";

    private final StandInProxy proxy;
    /**
     * Every task runs in turn on this one thread here, so tasks never overlap, unlike Velocity,
     * which runs tasks on a pool of threads.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, THREAD_NAME);
        thread.setDaemon(true);
        return thread;
    });

    StandInProxyScheduler(StandInProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder() {
            private long delayMillis;

            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                delayMillis = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                executor.schedule(() -> {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        proxy.log("ERROR", "Exception in task by plugin " + proxy.pluginId(plugin), e);
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
                // This handle is not linked to the queued task, unlike Velocity's, whose cancel
                // stops it.
                return new ScheduledTask() {
                };
            }
        };
    }

    /** Drops the tasks still waiting; a running one finishes. */
    void shutdown() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
