// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.inventory;

/** A fixed number of item slots, such as a chest menu. */
public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
