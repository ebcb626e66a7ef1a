/*
 * Connects player lifecycle events to the plugin's enforcement. A join schedules enforceOnJoin
 * after a configured delay, a quit tells the enforcement component to forget the player, and every
 * resource-pack status report is forwarded to it with the pack id and status.
 */
package pl.pribetec.txpack.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

import pl.pribetec.txpack.TxPackPlugin;

/** Re-applies packs on join and reacts to players' resource-pack status updates. */
public final class EnforcementListener implements Listener {

    private final TxPackPlugin plugin;

    public EnforcementListener(TxPackPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Read from settings.join-delay-ticks with a default of 10, and never below one tick: 0 or
        // -5 both become 1.
        long delay = Math.max(1, plugin.getConfig().getInt("settings.join-delay-ticks", 10));
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The player may disconnect during the delay, so offline players are skipped.
            if (player.isOnline()) plugin.enforceOnJoin(player);
        }, delay);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.enforcement().forget(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPackStatus(PlayerResourcePackStatusEvent event) {
        // Passed on unchanged; any reaction to a declined or failed download is decided inside
        // handleStatus.
        plugin.enforcement().handleStatus(event.getPlayer(), event.getID(), event.getStatus());
    }
}
