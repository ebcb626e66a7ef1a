/*
 * Plugin entry point that builds the store, validator, enforcement service, GUI, listener and
 * command, and exposes them to the other classes through accessors. Slot edits go through setPack
 * and removePack, which change only the store and config; online players see the change only after
 * applyToOnlinePlayers. setPack does its duplicate check on the main thread, validates on an async
 * worker, then returns to the main thread to write the slot.
 */
package pl.pribetec.txpack;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.pribetec.txpack.command.TxPackCommand;
import pl.pribetec.txpack.gui.PackGui;
import pl.pribetec.txpack.listener.EnforcementListener;

public final class TxPackPlugin extends JavaPlugin {

    public static final String ADMIN_PERMISSION = "txpack.admin";

    private PackStore store;
    private PackValidator validator;
    private EnforcementService enforcement;
    private PackGui gui;

    @Override
    public void onEnable() {
        // The bundled config.yml is written only when none exists, so store.load has real defaults
        // on first start.
        this.saveDefaultConfig();

        this.store = new PackStore(this);
        this.store.load();
        this.validator = new PackValidator();
        this.enforcement = new EnforcementService(this, this.store);
        // This must follow store.load: otherwise appliedIds would stay empty, and packs active at
        // startup but removed later would not be retracted by the next apply.
        this.enforcement.markCurrentAsApplied();
        this.gui = new PackGui(this);

        this.getServer().getPluginManager().registerEvents(new EnforcementListener(this), this);
        this.getServer().getPluginManager().registerEvents(this.gui, this);

        final PluginCommand command = this.getCommand("txpack");
        if (command == null) {
            this.getLogger().severe("Command 'txpack' is missing from plugin.yml - disabling.");
            // Disabling runs onDisable, where enforcement is already built and gets shut down.
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }
        final TxPackCommand handler = new TxPackCommand(this);
        command.setExecutor(handler);
        command.setTabCompleter(handler);

        this.getLogger().info("TxPack enabled with " + this.store.active().size() + " pack(s).");
    }

    @Override
    public void onDisable() {
        // The field is still null if onEnable threw before the service was created.
        if (this.enforcement != null) {
            this.enforcement.shutdown();
        }
    }

    /** Re-reads config.yml and applies it to the store; no network access. */
    public void reloadAll() {
        this.reloadConfig();
        this.store.load();
        // markCurrentAsApplied only adds ids, so packs that were active before the reload can
        // still be retracted by the next apply.
        this.enforcement.markCurrentAsApplied();
    }

    /**
     * Validates the URL (network I/O, async) and stores it in the slot on success.
     * Must be called from the main thread. {@code onDone} runs on the main thread too,
     * once the slot is saved or the failure has been reported to the sender.
     */
    public void setPack(final CommandSender sender, final int slot, final String url, final Runnable onDone) {
        for (final PackStore.Pack other : this.store.all()) {
            // The target slot is skipped, so putting the same link back in its own slot
            // re-downloads it and picks up a new hash. The comparison ignores case.
            if (other.slot() != slot && other.isSet() && other.url().equalsIgnoreCase(url)) {
                Msg.send(sender, NamedTextColor.RED, "That link is already used in slot " + other.slot() + ".");
                // On this path onDone runs before setPack returns; on the validation path it runs
                // on a later tick.
                onDone.run();
                return;
            }
        }

        Msg.send(sender, NamedTextColor.GRAY, "Checking the link for slot " + slot
                + " (the file is downloaded once to calculate its SHA-1)...");
        this.getServer().getScheduler().runTaskAsynchronously(this, () -> {
            // This blocks the async worker for the whole download, which can take up to the
            // 5-minute request timeout.
            final PackValidator.Result result = this.validator.check(url);
            // Bukkit rejects tasks scheduled for a disabled plugin, so a late result is dropped.
            if (!this.isEnabled()) {
                return; // plugin disabled while we were downloading
            }
            // store.set writes and saves config.yml, so it runs back on the main thread with the
            // rest of the plugin state.
            this.getServer().getScheduler().runTask(this, () -> {
                if (result.ok()) {
                    this.store.set(slot, url, result.sha1());
                    // For example, 5,242,880 bytes gives 5.0 MiB.
                    final double mib = result.size() / (1024.0 * 1024.0);
                    Msg.send(sender, NamedTextColor.GREEN, String.format(
                            "Slot %d saved (%.1f MiB, SHA-1 %s...).", slot, mib, result.sha1().substring(0, 10)));
                    Msg.send(sender, NamedTextColor.YELLOW,
                            "New joiners get it now. Use /txpack apply to push changes to players already online.");
                } else {
                    Msg.send(sender, NamedTextColor.RED, "Slot " + slot + " NOT changed: " + result.error());
                }
                onDone.run();
            });
        });
    }

    public void removePack(final int slot) {
        // Players online keep the pack until applyToOnlinePlayers retracts its id, which is still
        // recorded in appliedIds.
        this.store.clear(slot);
    }

    /** Pushes the current pack list to everyone online (e.g. after a config edit). */
    public void applyToOnlinePlayers() {
        this.enforcement.applyToOnlinePlayers();
    }

    public void enforceOnJoin(final Player player) {
        this.enforcement.enforce(player);
    }

    public PackStore store() {
        return this.store;
    }

    public EnforcementService enforcement() {
        return this.enforcement;
    }

    public PackGui gui() {
        return this.gui;
    }
}
