// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

/** A command that senders run by its label. */
public abstract class Command {
}
