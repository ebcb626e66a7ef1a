// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    /** Stops the task if it has not run yet. */
    void cancel();
}
