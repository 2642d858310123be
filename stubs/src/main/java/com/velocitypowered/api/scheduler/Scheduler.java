// Stand-in for the Velocity API type com.velocitypowered.api.scheduler.Scheduler: tasks run on the proxy's scheduler thread (standin.velocity.StandInProxyScheduler).
package com.velocitypowered.api.scheduler;

import java.util.concurrent.TimeUnit;

public interface Scheduler {

    /** Starts a task for {@code plugin}; nothing runs until {@link TaskBuilder#schedule()}. */
    TaskBuilder buildTask(Object plugin, Runnable runnable);

    interface TaskBuilder {

        /** Runs the task this long after {@link #schedule()} (default: at once). */
        TaskBuilder delay(long time, TimeUnit unit);

        ScheduledTask schedule();
    }
}
