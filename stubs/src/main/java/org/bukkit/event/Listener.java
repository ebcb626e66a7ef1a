// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event;

/** Holds EventHandler methods; registered with the PluginManager. */
public interface Listener {
}
