// Stand-in for the Paper server (only what TxPack needs); not the real server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Does the Paper server's part for one plug-in: loads it as plugin.yml names it, keeps the
 * players, runs commands, fires events to the registered handlers and runs the tasks on its
 * ticks. What each receiver sees is printed, one line each, behind the receiver's name.
 */
public final class StandinServer implements Server, PluginManager, BukkitScheduler {

    /** A task that runs once, on its due tick or on its own thread. */
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long due;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long due) {
            this.runnable = runnable;
            this.due = due;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            if (!cancelled) {
                runnable.run();
            }
        }
    }

    /** One EventHandler method of a registered listener. */
    private record EventMethod(Listener listener, Method method, EventPriority priority, Plugin plugin) {
    }

    /** A chest menu with its title. */
    private static final class Menu implements Inventory {
        private final InventoryHolder holder;
        private final ItemStack[] items;
        private final String title;

        private Menu(InventoryHolder holder, int size, String title) {
            this.holder = holder;
            this.items = new ItemStack[size];
            this.title = title;
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        @Override
        public InventoryHolder getHolder() {
            return holder;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /** The console: it holds every permission. */
    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(Component message) {
            print(getName(), plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    private final File pluginsFolder;
    private final PrintStream out;
    private final List<Task> tasks = new ArrayList<>();
    private final List<EventMethod> handlers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new ConsoleSender();
    private long tick;
    private JavaPlugin plugin;

    public StandinServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
    }

    /** Creates the main class of plugin.yml, gives it its data folder and commands, and enables it. */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand()));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), logger(name), commands);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plug-in. */
    public void stop() {
        disablePlugin(plugin);
    }

    public CommandSender console() {
        return console;
    }

    /** Prints one line that the receiver sees. */
    public void print(String receiver, String text) {
        out.println("[" + receiver + "] " + text);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println(record.getLevel() + " [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** A player with these permissions connects. */
    public StandinPlayer join(String name, Set<String> permissions) {
        StandinPlayer player = new StandinPlayer(this, name, permissions);
        players.put(name, player);
        print(console.getName(), name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves; it is no longer online. */
    public void quit(StandinPlayer player) {
        players.remove(player.getName(), player);
        print(console.getName(), player.getName() + " left the game");
        callEvent(new PlayerQuitEvent(player));
    }

    /** The online player of that name, or null. */
    public StandinPlayer player(String name) {
        return players.get(name);
    }

    /** Runs a command line, without its slash, as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What the command's completer suggests for a partial line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String partial) {
        String[] words = partial.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one tick: every task due by now, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tick++;
            tasks.removeIf(task -> task.due <= tick && due.add(task));
        }
        due.forEach(Task::run);
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable runnable) {
        return runTaskLater(owner, runnable, 1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) {
        refuseDisabled(owner);
        synchronized (tasks) {
            Task task = new Task(runnable, tick + Math.max(1, delay));
            tasks.add(task);
            return task;
        }
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable runnable) {
        refuseDisabled(owner);
        Task task = new Task(runnable, 0);
        Thread thread = new Thread(task::run, "async-task");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static void refuseDisabled(Plugin owner) {
        if (!owner.isEnabled()) {
            throw new IllegalStateException("A disabled plug-in may not schedule tasks");
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found, so a private EventHandler is never registered, unlike
        // Bukkit, which also scans the listener class's declared methods; the ignoreCancelled flag
        // is not read either, while Bukkit skips such handlers for cancelled events.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new EventMethod(listener, method, handler.priority(), owner));
            }
        }
        handlers.sort(Comparator.comparing(EventMethod::priority));
    }

    /**
     * Only onDisable runs here; Bukkit's disablePlugin also cancels the plug-in's tasks and
     * unregisters its listeners, while this stub leaves its tasks queued and its handlers
     * registered, and callEvent merely skips handlers of a disabled plug-in.
     */
    @Override
    public void disablePlugin(Plugin owner) {
        ((JavaPlugin) owner).setEnabled(false);
    }

    @Override
    public void callEvent(Object event) {
        for (EventMethod handler : List.copyOf(handlers)) {
            if (handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException ex) {
                    // The first failing handler stops the dispatch and the error reaches the
                    // caller, unlike Bukkit, which logs the failure and goes on to the other
                    // handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted, unlike Bukkit, which requires a chest inventory size that is a
        // multiple of 9 between 9 and 54.
        return new Menu(owner, size, plain(title));
    }
}
