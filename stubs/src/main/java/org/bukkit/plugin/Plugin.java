// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.plugin;

/** A loaded plug-in; the server hands out its tasks and events only while it is enabled. */
public interface Plugin {

    boolean isEnabled();
}
