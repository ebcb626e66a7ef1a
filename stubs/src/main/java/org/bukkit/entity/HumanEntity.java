// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A human that can look into an inventory. */
public interface HumanEntity extends CommandSender {

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
