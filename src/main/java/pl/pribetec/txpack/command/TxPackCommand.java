/*
 * Handles the admin text command for managing numbered texture-pack slots, and suggests
 * completions for it. onCommand checks the admin permission first. With no arguments it opens the
 * chest menu for a player; otherwise it dispatches on the lower-cased first argument to set,
 * remove, list, apply or reload, and falls back to the usage text. Slot arguments go through
 * parseSlot, which reports its own error and returns -1, so each caller simply stops on a negative
 * result. Tab completion follows the same argument positions and filters suggestions by the typed
 * prefix.
 */
package pl.pribetec.txpack.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

import pl.pribetec.txpack.Msg;
import pl.pribetec.txpack.PackStore;
import pl.pribetec.txpack.TxPackPlugin;

/** /txpack command: executor + tab completion. */
public final class TxPackCommand implements TabExecutor {

    private final TxPackPlugin plugin;

    public TxPackCommand(TxPackPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission gate comes before everything else, so both the menu and every subcommand
        // require it.
        if (!sender.hasPermission(TxPackPlugin.ADMIN_PERMISSION)) {
            Msg.send(sender, NamedTextColor.RED, "You do not have permission.");
            // Returning true in every branch stops Bukkit from printing the plugin.yml usage line,
            // since this class sends its own messages.
            return true;
        }
        if (args.length == 0) {
            // The console has no inventory to open, so it gets the usage text instead of the menu.
            if (sender instanceof Player player) {
                plugin.gui().open(player);
            } else {
                sendUsage(sender, label);
            }
            return true;
        }

        // Locale.ROOT keeps matching independent of the server locale, so "LIST" still becomes
        // "list" under a Turkish locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "set" -> handleSet(sender, label, args);
            case "remove" -> handleRemove(sender, label, args);
            case "list" -> handleList(sender);
            case "apply" -> {
                plugin.applyToOnlinePlayers();
                Msg.send(sender, NamedTextColor.GREEN, "Pack list sent to all online players.");
            }
            case "reload" -> {
                plugin.reloadAll();
                Msg.send(sender, NamedTextColor.GREEN,
                        "TxPack reloaded. Use /" + label + " apply to push it to online players.");
            }
            default -> sendUsage(sender, label);
        }
        return true;
    }

    private void handleSet(CommandSender sender, String label, String[] args) {
        // Only args[1] and args[2] are read, so a link containing spaces keeps just its first
        // token and any extra arguments are ignored.
        if (args.length < 3) {
            Msg.send(sender, NamedTextColor.RED, "Usage: /" + label + " set <1-6> <direct .zip link>");
            return;
        }
        int slot = parseSlot(sender, args[1]);
        if (slot < 0) return;
        // The no-op callback fills the completion hook that the menu uses to reopen itself; the
        // command has nothing to do afterward.
        plugin.setPack(sender, slot, args[2], () -> {});
    }

    private void handleRemove(CommandSender sender, String label, String[] args) {
        if (args.length < 2) {
            Msg.send(sender, NamedTextColor.RED, "Usage: /" + label + " remove <1-6>");
            return;
        }
        int slot = parseSlot(sender, args[1]);
        if (slot < 0) return;
        // Removal only changes the store; online players keep their packs until apply is run.
        plugin.removePack(slot);
        Msg.send(sender, NamedTextColor.YELLOW,
                "Slot " + slot + " emptied. Use /" + label + " apply to update online players.");
    }

    private void handleList(CommandSender sender) {
        Msg.send(sender, NamedTextColor.GOLD, "Texture packs:");
        for (PackStore.Pack pack : plugin.store().all()) {
            // Empty slots are still listed, so the output always shows every slot in order.
            if (pack.isSet()) {
                Msg.send(sender, NamedTextColor.GREEN,
                        pack.slot() + ": " + pack.url()
                                + " (" + pack.sha1().substring(0, 8) + "...)");
            } else {
                Msg.send(sender, NamedTextColor.GRAY, pack.slot() + ": <empty>");
            }
        }
    }

    /**
     * Returns a slot in 1..PackStore.SLOTS, or -1 after messaging the sender: "3" gives 3, "0"
     * fails the range check, and "abc" throws and falls through to the error.
     */
    private int parseSlot(CommandSender sender, String text) {
        try {
            int slot = Integer.parseInt(text);
            if (slot >= 1 && slot <= PackStore.SLOTS) return slot;
        } catch (NumberFormatException ignored) {
            // handled below
        }
        Msg.send(sender, NamedTextColor.RED, "The slot must be a number from 1 to 6.");
        return -1;
    }

    private void sendUsage(CommandSender sender, String label) {
        Msg.send(sender, NamedTextColor.GOLD, "TxPack:");
        Msg.send(sender, NamedTextColor.YELLOW, "/" + label + "  (menu)");
        Msg.send(sender, NamedTextColor.YELLOW, "/" + label + " set <1-6> <url>");
        Msg.send(sender, NamedTextColor.YELLOW, "/" + label + " remove <1-6>");
        Msg.send(sender, NamedTextColor.YELLOW, "/" + label + " list | apply | reload");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label,
                                      String[] args) {
        List<String> out = new ArrayList<>();
        // An empty list rather than null means no suggestions at all, so Bukkit does not fall back
        // to player names.
        if (!sender.hasPermission(TxPackPlugin.ADMIN_PERMISSION)) return out;
        if (args.length == 1) {
            out.addAll(List.of("set", "remove", "list", "apply", "reload"));
            return filter(out, args[0]);
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // The second position is a slot number only for set and remove; list, apply and reload
        // take nothing more.
        if (args.length == 2 && (sub.equals("set") || sub.equals("remove"))) {
            for (int i = 1; i <= PackStore.SLOTS; i++) out.add(Integer.toString(i));
            return filter(out, args[1]);
        }
        if (args.length == 3 && sub.equals("set")) {
            // Only a link prefix is suggested for the URL argument.
            out.add("https://");
            return filter(out, args[2]);
        }
        return out;
    }

    /**
     * Only the typed text is lowercased, which is enough because every option is lowercase or a
     * digit: "RE" becomes "re" and keeps "remove" and "reload".
     */
    private static List<String> filter(List<String> options, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(lower)) result.add(option);
        }
        return result;
    }
}
