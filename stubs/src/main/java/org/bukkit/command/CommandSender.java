// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Whoever runs a command: a player or the console. */
public interface CommandSender {

    void sendMessage(Component message);

    boolean hasPermission(String name);

    String getName();
}
