// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the main thread's ticks (20 a second) or on another thread. */
public interface BukkitScheduler {

    /** Runs the task on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task after the given number of ticks. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs the task at once on another thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
