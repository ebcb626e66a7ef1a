// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** An event about one player. */
public abstract class PlayerEvent {

    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }
}
