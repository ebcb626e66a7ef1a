// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** Items dragged across the slots of a view. */
public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
