// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit;

/** Item types: the four the TxPack menu shows. */
public enum Material {
    BLACK_STAINED_GLASS_PANE, EMERALD, GRAY_DYE, LIME_DYE
}
