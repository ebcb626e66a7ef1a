// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

/** A connected player. */
public interface Player extends HumanEntity {

    UUID getUniqueId();

    boolean isOnline();

    /** Sends one pack of several; the client answers with a PlayerResourcePackStatusEvent. */
    void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force);

    void removeResourcePack(UUID id);

    /** Disconnects the player with the message. */
    void kick(Component message);
}
