// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

/** Runs a command and completes its arguments. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
