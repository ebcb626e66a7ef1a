// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Routes events to the registered listeners and enables or disables plug-ins. */
public interface PluginManager {

    /** Registers every EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs onDisable; isEnabled turns false. */
    void disablePlugin(Plugin plugin);

    /** Hands the event to each handler of its type, LOWEST priority first. */
    void callEvent(Object event);
}
