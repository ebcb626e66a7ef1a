// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.inventory;

/** Owns an inventory; a plug-in's own holder marks its menus. */
public interface InventoryHolder {

    Inventory getInventory();
}
