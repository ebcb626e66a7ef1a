package pl.pribetec.txpack;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.StyleBuilderApplicable;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

/** Small component helpers shared by the command and the GUI. */
public final class Msg {

    /**
     * Static helpers only; never instantiated.
     */
    private Msg() {
    }

    /** Sends a coloured line to a command sender (player or console). */
    public static void send(final CommandSender sender, final NamedTextColor color, final String text) {
        sender.sendMessage(Component.text(text, color));
    }

    /** A non-italic coloured component for item names / lore lines. */
    public static Component item(final String text, final NamedTextColor color) {
        // Italic is explicitly switched off because the client renders item names and lore in
        // italics by default.
        return Component.text(text, Style.style(color, TextDecoration.ITALIC.withState(false)));
    }
}
