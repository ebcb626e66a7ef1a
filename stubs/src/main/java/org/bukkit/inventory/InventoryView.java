// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An inventory open on a player's screen. */
public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }
}
