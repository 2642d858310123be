// Stand-in for the Paper API type org.bukkit.scheduler.BukkitTask: a scheduled task handle.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    boolean isCancelled();

    void cancel();
}
