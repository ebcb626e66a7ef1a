// Stand-in for the Paper server (only what TxPack needs); not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.InventoryView;

/**
 * The stand-in server's console: starts the plug-in of plugin.yml with its data under plugins/,
 * runs 20 ticks a second on the main thread and handles each console line there, until
 * {@code stop} or the end of the input.
 */
public final class Console {

    private static final long TICK_NANOS = 50_000_000L;

    private final StandinServer server;

    public Console(StandinServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("plugins"), System.out);
        server.load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                System.out.println("error: " + ex.getMessage());
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(server);
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                safely(server::tick);
                nextTick += TICK_NANOS;
            } else if (line.strip().equals("stop")) {
                break;
            } else {
                safely(() -> console.handle(line));
            }
        }
        server.stop();
    }

    private static void safely(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException ex) {
            System.out.println("error: " + ex);
            ex.printStackTrace();
        }
    }

    /** Handles one console line; a line that is no player action is a console command. */
    public void handle(String line) {
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            case "join" -> server.join(word(words, 1), Set.of(Arrays.copyOfRange(words, 2, words.length)));
            case "quit" -> server.quit(player(words));
            case "chat" -> chat(player(words), rest(line));
            case "tab" -> {
                StandinPlayer player = player(words);
                List<String> suggestions = server.tabComplete(player, rest(line).replaceFirst("^/", ""));
                server.print(player.getName(), "suggestions: " + suggestions);
            }
            case "click" -> {
                StandinPlayer player = player(words);
                boolean right = words.length > 3 && words[3].equalsIgnoreCase("right");
                interact(player, new InventoryClickEvent(menu(player), Integer.parseInt(word(words, 2)), right));
            }
            case "drag" -> {
                StandinPlayer player = player(words);
                interact(player, new InventoryDragEvent(menu(player)));
            }
            case "pack" -> {
                StandinPlayer player = player(words);
                PlayerResourcePackStatusEvent.Status status =
                        PlayerResourcePackStatusEvent.Status.valueOf(word(words, 2).toUpperCase(Locale.ROOT));
                for (var id : List.copyOf(player.packs())) {
                    server.callEvent(new PlayerResourcePackStatusEvent(player, id, status));
                }
            }
            default -> server.dispatch(server.console(), line);
        }
    }

    /** A command when it starts with a slash; otherwise chat shown to everyone unless cancelled. */
    private void chat(StandinPlayer player, String text) {
        if (text.startsWith("/")) {
            server.dispatch(player, text.substring(1));
            return;
        }
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        // The chat event is fired here on the main thread, whereas Paper fires AsyncChatEvent off
        // the main thread for chat a player types.
        server.callEvent(event);
        if (!event.isCancelled()) {
            // Every online player gets the raw text; the event's viewers and renderer are not
            // used, unlike Paper, which renders the message for each viewer the event holds.
            server.getOnlinePlayers().forEach(other -> server.print(other.getName(), "<" + player.getName() + "> " + text));
        }
    }

    private void interact(StandinPlayer player, InventoryInteractEvent event) {
        server.callEvent(event);
        if (event.isCancelled()) {
            server.print(player.getName(), event.getClass().getSimpleName() + " cancelled");
        }
    }

    private StandinPlayer player(String[] words) {
        StandinPlayer player = server.player(word(words, 1));
        if (player == null) {
            throw new IllegalArgumentException("No player " + words[1] + " is online.");
        }
        return player;
    }

    private static InventoryView menu(StandinPlayer player) {
        if (player.view() == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open.");
        }
        return player.view();
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("Missing arguments; see the README.");
        }
        return words[index];
    }

    /** What follows the line's first two words, as typed. */
    private static String rest(String line) {
        String[] parts = line.stripLeading().split(" +", 3);
        return word(parts, 2);
    }
}
