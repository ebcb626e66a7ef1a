/*
 * Builds a 27-cell chest menu showing six pack slots and an apply button, and turns clicks on it
 * into pack-store changes. open() fills every cell with glass, places one item per pack through
 * PACK_POSITIONS, and tags the inventory with a GuiHolder so click and drag handlers can recognize
 * it. A left click records the player in awaitingLink and closes the menu. That player's next chat
 * message is then intercepted by onChat, which hands the link to setPack on the main thread and
 * reopens the menu afterward. A right click removes a pack and redraws the menu; quitting clears
 * any pending link request.
 */
package pl.pribetec.txpack.gui;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import pl.pribetec.txpack.Msg;
import pl.pribetec.txpack.PackStore;
import pl.pribetec.txpack.TxPackPlugin;

/** A friendly chest-menu for managing up to 6 texture packs. */
public final class PackGui implements Listener {

    private static final int MENU_SIZE = 27;
    /**
     * Entry slot-1 holds the cell for pack slot, filling the middle row (cells 9-17) except its
     * center 13. The array has six entries, so PackStore.SLOTS must not exceed 6.
     */
    private static final int[] PACK_POSITIONS = {10, 11, 12, 14, 15, 16};
    /**
     * Center cell of the bottom row (18-26).
     */
    private static final int APPLY_POSITION = 22;

    /** Marker holder so we can recognize "our" inventories in click/drag events. */
    private static final class GuiHolder implements InventoryHolder {
        /**
         * Filled in by open() right after createInventory, because the holder must exist before
         * the inventory that refers to it.
         */
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    private final TxPackPlugin plugin;
    /** Player -> pack slot awaiting a link typed in chat. */
    private final Map<UUID, Integer> awaitingLink = new ConcurrentHashMap<>();

    public PackGui(TxPackPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = plugin.getServer().createInventory(holder, MENU_SIZE,
                Component.text("TxPack - texture packs"));
        holder.inventory = inv;

        ItemStack filler = named(Material.BLACK_STAINED_GLASS_PANE, " ",
                NamedTextColor.DARK_GRAY, List.of());
        // Every cell gets the filler first; the pack items and the apply button then overwrite
        // their own cells.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        for (int slot = 1; slot <= PackStore.SLOTS; slot++) {
            inv.setItem(PACK_POSITIONS[slot - 1], packItem(plugin.store().get(slot)));
        }
        inv.setItem(APPLY_POSITION, named(Material.EMERALD, "Apply to online players",
                NamedTextColor.GREEN, List.of(
                line("Sends the current pack list to everyone", NamedTextColor.GRAY),
                line("online and enforces it again.", NamedTextColor.GRAY),
                line("New joiners always get the current list.", NamedTextColor.DARK_GRAY))));

        player.openInventory(inv);
    }

    private ItemStack packItem(PackStore.Pack pack) {
        if (!pack.isSet()) {
            return named(Material.GRAY_DYE, "Pack #" + pack.slot() + " (empty)",
                    NamedTextColor.GRAY, List.of(
                    line("Left-click: set the download link", NamedTextColor.YELLOW)));
        }
        // Long links are cut to 38 characters: a 50-character URL shows its first 35 characters
        // plus "...".
        String shortUrl = pack.url().length() > 38
                ? pack.url().substring(0, 35) + "..."
                : pack.url();
        return named(Material.LIME_DYE, "Pack #" + pack.slot(), NamedTextColor.GREEN, List.of(
                line(shortUrl, NamedTextColor.GRAY),
                line("SHA-1: " + pack.sha1().substring(0, 12) + "...", NamedTextColor.DARK_GRAY),
                line("Left-click: replace the link", NamedTextColor.YELLOW),
                line("Right-click: remove", NamedTextColor.RED)));
    }

    private static Component line(String text, NamedTextColor color) {
        return Msg.item(text, color);
    }

    private static ItemStack named(Material material, String name, NamedTextColor color,
                                   List<Component> lore) {
        ItemStack item = new ItemStack(material);
        item.editMeta(meta -> {
            meta.displayName(Msg.item(name, color));
            // Lore is skipped when the list is empty, so the filler pane shows only its blank
            // name.
            if (!lore.isEmpty()) meta.lore(lore);
        });
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof GuiHolder)) return;
        // Cancelling before the other checks also blocks clicks and shift-clicks in the player's
        // own inventory while the menu is open.
        event.setCancelled(true); // never allow item movement inside the gui
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks in the player's inventory are cancelled above but otherwise ignored.
        if (event.getClickedInventory() != event.getInventory()) return;
        if (!player.hasPermission(TxPackPlugin.ADMIN_PERMISSION)) return;

        // For the top inventory the raw slot equals the menu cell index, so it compares directly
        // with PACK_POSITIONS and APPLY_POSITION.
        int slot = event.getRawSlot();
        if (slot == APPLY_POSITION) {
            plugin.applyToOnlinePlayers();
            Msg.send(player, NamedTextColor.GREEN, "Pack list sent to all online players.");
            return;
        }
        // Maps the clicked cell back to its pack number; filler cells match nothing and do
        // nothing.
        for (int pack = 1; pack <= PackStore.SLOTS; pack++) {
            if (PACK_POSITIONS[pack - 1] != slot) continue;
            if (event.isRightClick()) {
                plugin.removePack(pack);
                Msg.send(player, NamedTextColor.YELLOW,
                        "Slot " + pack + " emptied. Use Apply to update online players.");
                // open() builds a fresh inventory, so the emptied slot is redrawn from the store.
                open(player);
            } else if (event.isLeftClick()) {
                // One pending slot per player; a second left click before typing replaces the
                // first.
                awaitingLink.put(player.getUniqueId(), pack);
                player.closeInventory();
                Msg.send(player, NamedTextColor.GOLD,
                        "Paste the DIRECT download link (.zip) for pack #" + pack + " in chat. "
                                + "Type 'cancel' to abort.");
            }
            break;
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof GuiHolder) event.setCancelled(true);
    }

    /** Catches the link the admin typed after clicking an item in the gui. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Removing the entry means only the very next message is taken as the link, valid or not,
        // and LOWEST priority lets this run before other chat listeners.
        Integer slot = awaitingLink.remove(player.getUniqueId());
        if (slot == null) return;

        // Cancelled so the link or "cancel" never reaches public chat.
        event.setCancelled(true);
        String message = PlainTextComponentSerializer.plainText()
                .serialize(event.message()).trim();

        // The chat event is asynchronous, so the menu and the store are touched only from a task
        // on the main server thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The player may have left between chatting and the task running.
            if (!player.isOnline()) return;
            if (message.equalsIgnoreCase("cancel")) {
                Msg.send(player, NamedTextColor.GRAY, "Cancelled.");
                open(player);
                return;
            }
            // The callback reopens the menu once setPack finishes, but only if the player is still
            // online by then.
            plugin.setPack(player, slot, message, () -> {
                if (player.isOnline()) open(player);
            });
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops a pending request so a reconnecting player's first message is not taken as a link.
        awaitingLink.remove(event.getPlayer().getUniqueId());
    }
}
