// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

import java.util.List;

/** Suggests the next argument of a command. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
