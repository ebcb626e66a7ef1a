// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

import java.util.List;

/** A command declared in plugin.yml, run by the executor the plug-in sets. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the command as the server does when a sender types it. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor != null) {
            executor.onCommand(sender, this, label, args);
        }
    }

    /** What the tab completer suggests; nothing without one. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
