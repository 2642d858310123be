// Stand-in for the Velocity API type com.velocitypowered.api.scheduler.ScheduledTask: a task handed to the scheduler.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
}
