// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A click on a raw slot of a view: the top inventory's slots first, then the player's own. */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick) {
        super(view);
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    /** The top inventory when the raw slot is one of its slots, otherwise none. */
    public Inventory getClickedInventory() {
        return rawSlot >= 0 && rawSlot < getInventory().getSize() ? getInventory() : null;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
