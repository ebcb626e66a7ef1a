// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/** The editable name and lore of an item. */
public interface ItemMeta {

    void displayName(Component name);

    void lore(List<? extends Component> lore);
}
