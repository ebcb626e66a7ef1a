// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
