// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player has left or was kicked. */
public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
