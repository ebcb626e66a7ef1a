// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player has connected. */
public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
