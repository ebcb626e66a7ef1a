// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A client's answer about one resource pack. */
public class PlayerResourcePackStatusEvent extends PlayerEvent {

    /** What the client did with the pack. */
    public enum Status {
        ACCEPTED, DOWNLOADED, SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, INVALID_URL, FAILED_RELOAD
    }

    private final UUID id;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player player, UUID id, Status status) {
        super(player);
        this.id = id;
        this.status = status;
    }

    public UUID getID() {
        return id;
    }

    public Status getStatus() {
        return status;
    }
}
