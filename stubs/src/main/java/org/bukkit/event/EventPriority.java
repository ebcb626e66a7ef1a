// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event;

/** The order in which handlers get an event: LOWEST first. */
public enum EventPriority {
    LOWEST, NORMAL
}
