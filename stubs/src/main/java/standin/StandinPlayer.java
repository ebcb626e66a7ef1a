// Stand-in for the Paper server (only what TxPack needs); not the real server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player of the stand-in server, with the permissions it joined with; prints what it receives. */
public final class StandinPlayer implements Player {

    private final StandinServer server;
    private final String name;
    private final Set<String> permissions;
    /** The packs its client holds now. */
    private final Set<UUID> packs = new LinkedHashSet<>();
    private InventoryView view;

    StandinPlayer(StandinServer server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    /** The same id on every join, as an offline-mode server gives. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the permissions named at join count, unlike Bukkit, where permission defaults from
        // plugin.yml and operator status also grant them.
        return permissions.contains(permission);
    }

    @Override
    public boolean isOnline() {
        return server.player(name) == this;
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name, StandinServer.plain(message));
    }

    @Override
    public void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force) {
        packs.add(id);
        server.print(name, "pack sent: " + id + " " + url + " sha1 " + HexFormat.of().formatHex(hash)
                + " required " + force + " prompt \"" + StandinServer.plain(prompt) + "\"");
    }

    @Override
    public void removeResourcePack(UUID id) {
        packs.remove(id);
        server.print(name, "pack removed: " + id);
    }

    @Override
    public void kick(Component message) {
        server.print(name, "kicked: " + StandinServer.plain(message));
        server.quit(this);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, unlike Bukkit.
        view = new InventoryView(this, inventory);
        server.print(name, "menu opened: " + inventory);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            server.print(name, "  " + slot + ": " + inventory.getItem(slot));
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            // No InventoryCloseEvent is fired here, unlike Bukkit.
            view = null;
            server.print(name, "menu closed");
        }
    }

    /** The open menu, or null. */
    public InventoryView view() {
        return view;
    }

    public Set<UUID> packs() {
        return packs;
    }
}
