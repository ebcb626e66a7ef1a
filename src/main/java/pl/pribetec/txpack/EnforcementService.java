package pl.pribetec.txpack;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * The core of the plugin: forces the server resource packs on join and handles the
 * handshake with the client (accept / decline / fail) through Paper's component-based
 * resource-pack API.
 *
 * <p>Everything here runs on the main thread, so the session map needs no locks.</p>
 */
public final class EnforcementService {

    /** Per-player resource-pack session awaiting client responses. */
    private static final class Session {
        /**
         * Ids of packs sent in this session that the client has not yet reported as
         * SUCCESSFULLY_LOADED; the session ends once this set is empty.
         */
        private final Set<UUID> pending = new HashSet<>();
        private BukkitTask timeout;
    }

    private final TxPackPlugin plugin;
    private final PackStore store;

    private final Map<UUID, Session> sessions = new HashMap<>();
    /** Pack ids active or sent since the last apply - used to retract removed ones. */
    private Set<UUID> appliedIds = new HashSet<>();

    public EnforcementService(final TxPackPlugin plugin, final PackStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    /** Call after (re)loading the store so future removals know what to retract. */
    public void markCurrentAsApplied() {
        this.appliedIds.addAll(this.activeIds());
    }

    /**
     * Sends all active packs to the player and arms the verification timeout.
     * Players with {@code txpack.bypass} are left untouched.
     */
    public void enforce(final Player player) {
        final UUID uuid = player.getUniqueId();
        // Drops any earlier session first, so re-enforcing (rejoin or apply) cancels the old
        // timeout before a new one is armed. Bypass players lose any session they had.
        this.clearSession(uuid);

        if (player.hasPermission("txpack.bypass")) {
            return;
        }

        final List<PackStore.Pack> active = this.store.active();
        // With no active packs, no session or timeout is created, so the player is never kicked.
        if (active.isEmpty()) {
            return;
        }

        final FileConfiguration config = this.plugin.getConfig();
        final boolean required = config.getBoolean("settings.mark-as-required", false);
        final Component prompt = Component.text(config.getString("settings.prompt",
                "This server needs its texture packs."));

        final Session session = new Session();
        for (final PackStore.Pack pack : active) {
            session.pending.add(pack.id());
            this.appliedIds.add(pack.id());
            player.setResourcePack(pack.id(), pack.url(), pack.sha1Bytes(), prompt, required);
        }

        // Guarantee an end to limbo: kick the player if not all packs loaded in time.
        final long timeoutTicks = Math.max(10, config.getInt("settings.timeout-seconds", 120)) * 20L;
        // The timeout is at least 10 seconds, converted at 20 ticks per second: the default 120 s
        // gives 2400 ticks, and a configured 3 s becomes 200 ticks.
        session.timeout = this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> {
            // Fires only if this exact session is still current and the player is online. A
            // replaced or cleared session does nothing.
            if (this.sessions.get(uuid) == session && player.isOnline()) {
                this.kick(player, "timeout");
            }
        }, timeoutTicks);

        // The session is stored only when at least one pack was sent.
        this.sessions.put(uuid, session);
    }

    /**
     * Pushes config changes to players already online: packs active or sent since the last
     * apply but not active anymore get retracted, everything else gets re-sent.
     */
    public void applyToOnlinePlayers() {
        final Set<UUID> current = this.activeIds();
        final Set<UUID> removed = new HashSet<>(this.appliedIds);
        removed.removeAll(current);

        for (final Player player : this.plugin.getServer().getOnlinePlayers()) {
            // Retractions go out before enforce(), which only sends active packs. Bypass players
            // get retractions too.
            for (final UUID id : removed) {
                player.removeResourcePack(id);
            }
            this.enforce(player);
        }

        // Updated only after every online player has been processed.
        this.appliedIds = current;
    }

    /** Handles the client's answer for one pack. No-op for unknown players/packs. */
    public void handleStatus(final Player player, final UUID packId, final PlayerResourcePackStatusEvent.Status status) {
        final UUID uuid = player.getUniqueId();
        final Session session = this.sessions.get(uuid);
        // Answers for packs outside the current session are ignored, such as packs from an earlier
        // push or arriving after the session ended.
        if (session == null || !session.pending.contains(packId)) {
            return;
        }
        switch (status) {
            case SUCCESSFULLY_LOADED -> {
                session.pending.remove(packId);
                if (session.pending.isEmpty()) {
                    this.clearSession(uuid);
                    Msg.send(player, NamedTextColor.GREEN, "Texture packs loaded. Have fun!");
                }
            }
            // The kick runs on the next tick, not inside the status event. The session stays open
            // until then.
            case DECLINED -> this.scheduleKick(player, "declined");
            case FAILED_DOWNLOAD, INVALID_URL, FAILED_RELOAD -> this.scheduleKick(player, "failed");
            // Other statuses, such as ACCEPTED or DOWNLOADED, keep the pack pending; the timeout
            // still applies.
            default -> { }
        }
    }

    /** Forgets a player who left before finishing verification. */
    public void forget(final UUID uuid) {
        this.clearSession(uuid);
    }

    /**
     * Cancels every pending timeout so none fires after the plugin is disabled.
     */
    public void shutdown() {
        for (final Session session : this.sessions.values()) {
            if (session.timeout != null) {
                session.timeout.cancel();
            }
        }
        this.sessions.clear();
    }

    private Set<UUID> activeIds() {
        final Set<UUID> ids = new HashSet<>();
        for (final PackStore.Pack pack : this.store.active()) {
            ids.add(pack.id());
        }
        return ids;
    }

    private void clearSession(final UUID uuid) {
        final Session session = this.sessions.remove(uuid);
        if (session != null && session.timeout != null) {
            session.timeout.cancel();
        }
    }

    /** Kicks on the next tick. */
    private void scheduleKick(final Player player, final String reason) {
        this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
            if (player.isOnline()) {
                this.kick(player, reason);
            }
        });
    }

    private void kick(final Player player, final String reason) {
        // Clearing first stops the timeout from kicking the same player again later.
        this.clearSession(player.getUniqueId());
        // The message is read from messages.<reason>, for example messages.timeout or
        // messages.declined.
        final String message = this.plugin.getConfig().getString("messages." + reason,
                "You must load the server texture packs.");
        this.plugin.getLogger().info("Kicking " + player.getName() + " (" + reason + ")");
        player.kick(Component.text(message, NamedTextColor.RED));
    }
}
