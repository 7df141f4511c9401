// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server that loads the plug-in named by plugin.yml: one world, its players, events, commands and
 * a tick scheduler, all in memory. main() takes one console line a step from standard input.
 */
public class StandInServer implements org.bukkit.Server, PluginManager {
    record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {}
    private record Handler(Class<?> type, EventPriority priority, boolean ignoreCancelled, Listener listener, EventExecutor executor) {}
    private record Task(long due, long order, Runnable task) implements BukkitTask {}

    public static class Console implements ConsoleCommandSender {
        public final List<String> messages = new ArrayList<>();
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { receive(messages, getName(), message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
    }

    public final StandInWorld world = new StandInWorld("world");
    public final Console console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private long currentTick, taskCount;
    private JavaPlugin plugin;

    public StandInServer() { Bukkit.setServer(this); }

    static void print(String line) { System.out.println(line); }
    static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }
    static void receive(List<String> log, String receiver, String message) {
        log.add(message);
        print(receiver + ": " + message);
    }

    /** Reads plugin.yml from the classpath, creates its main class with the data folder pluginsFolder/name, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File pluginsFolder) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { yml = new Yaml().load(in); }
        // Of each permission only its default is read; children, which Paper applies, are ignored.
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((name, p) -> permissionDefaults.put(name, String.valueOf(p.get("default"))));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, getClass().getClassLoader()).getConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c, new PluginCommand(c, plugin)));
        // Paper calls onLoad before onEnable; the JavaPlugin of this stub has no onLoad to call.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        print("stopped");
    }

    /** An op holds every permission; anyone else those whose plugin.yml default is true or "not op". */
    boolean permitted(boolean op, String permission) {
        // Unlike Paper, an op here also holds permissions whose default is false or not op.
        String def = permissionDefaults.get(permission);
        return op || "true".equals(def) || "not op".equals(def);
    }

    public StandInPlayer join(String name) {
        // Every join, a repeated one too, gives a new player with an empty inventory at 0.5, 64,
        // 0.5; Paper restores saved player data instead.
        StandInPlayer player = new StandInPlayer(this, name, new Location(world, 0.5, 64, 0.5));
        players.put(name, player);
        print(name + " joined");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public StandInPlayer player(String name) { return Objects.requireNonNull(players.get(name), "no player " + name); }

    // ===== Server =====
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(players.values());
        all.add(console);
        return all;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** Names are known only for players that have joined. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new Offline(null, id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer player = getOfflinePlayerIfCached(name);
        return player != null ? player : new Offline(name, StandInPlayer.offlineId(name));
    }

    @Override public OfflinePlayer getOfflinePlayerIfCached(String name) { return players.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(size, owner, title);
    }

    /** Runs the command named by the line's first word; false if there is none. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What tab completion offers for a command line; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ===== PluginManager =====
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count; Paper also registers non-public handlers declared in the
        // listener's own class.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null) continue;
            // A handler with no parameter, or whose first parameter is no Event, throws here;
            // Paper logs such a method and skips it.
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, h.priority(), (l, e) -> {
                try {
                    m.invoke(l, e);
                } catch (InvocationTargetException x) {
                    throw new RuntimeException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            }, plugin, h.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Handler(type, priority, ignoreCancelled, listener, executor));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs the handlers of the event's type from LOWEST to MONITOR, skipping ignoreCancelled ones once it is cancelled. */
    @Override
    public void callEvent(Event event) {
        // An exception from a handler stops the handlers after it and goes to the caller; Paper
        // logs it and goes on with the next handler.
        for (Handler h : List.copyOf(handlers)) {
            if (!h.type().isInstance(event) || h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            h.executor().execute(h.listener(), event);
        }
    }

    // ===== Scheduler =====
    public BukkitTask schedule(Runnable task, long delay) {
        Task t = new Task(currentTick + Math.max(1, delay), taskCount++, task);
        tasks.add(t);
        return t;
    }

    /** Runs ticks, 20 a second, and the tasks that fall due in them. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            while (!tasks.isEmpty() && tasks.peek().due() <= currentTick) tasks.poll().task().run();
        }
    }

    // ===== Console lines =====
    static void printItems(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack it = inventory.getItem(slot);
            if (it != null) print("  slot " + slot + ": " + describe(it));
        }
    }

    static String describe(ItemStack it) {
        var meta = it.getItemMeta();
        return it.getType() + " x" + it.getAmount() + (meta.hasDisplayName() ? " '" + plain(meta.displayName()) + "'" : "")
                + (meta.getLore() != null ? " " + meta.getLore() : "");
    }

    private Location at(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    /** Takes one console line (see the README); false once the line is stop. */
    public boolean step(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "" -> {}
            case "join" -> join(w[1]);
            case "op" -> player(w[1]).setOp(true);
            case "give" -> player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "move" -> player(w[1]).location = at(w, 2);
            case "setblock" -> at(w, 1).getBlock().setType(Material.valueOf(w[4]));
            case "tab" -> print("tab: " + tabComplete(player(w[1]), line.replaceFirst("^\\s*tab\\s+\\S+ ", "")));
            case "die" -> die(player(w[1]));
            case "open" -> open(player(w[1]), at(w, 2).getBlock());
            case "break" -> {
                Block block = at(w, 2).getBlock();
                BlockBreakEvent e = new BlockBreakEvent(block, player(w[1]));
                callEvent(e);
                if (!e.isCancelled()) block.setType(Material.AIR);
            }
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w[3].equals("right"));
            case "chunk" -> callEvent(new ChunkLoadEvent(world.getChunkAt(new Location(world, Double.parseDouble(w[1]), 0, Double.parseDouble(w[2])))));
            case "look" -> {
                Block block = at(w, 1).getBlock();
                print("block " + block.getLocation() + ": " + block.getType());
                if (block.getState() instanceof Chest chest) printItems(chest.getInventory());
            }
            case "inv" -> {
                print(w[1] + " at " + player(w[1]).getLocation());
                printItems(player(w[1]).getInventory());
            }
            case "tick" -> tick(Long.parseLong(w[1]));
            case "stop" -> { return false; }
            default -> {
                if (players.containsKey(w[0]) && w.length > 1 && w[1].startsWith("/")) {
                    if (!dispatchCommand(players.get(w[0]), line.trim().substring(w[0].length()).trim().substring(1))) print("unknown command: " + w[1]);
                } else if (commands.containsKey(w[0])) {
                    dispatchCommand(console, line);
                } else {
                    print("unknown: " + line.trim());
                }
            }
        }
        return true;
    }

    /** Death: the inventory's items are the drops; afterwards the inventory is empty and what is still in the drops falls. */
    private void die(StandInPlayer player) {
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList());
        PlayerDeathEvent e = new PlayerDeathEvent(player, drops, 7); // 7: the exp a player of level 1 drops
        callEvent(e);
        // Always cleared, as this event has no keepInventory flag like Paper's, and the player
        // stays where it died instead of respawning.
        player.getInventory().clear();
        print(player.getName() + " died; exp dropped: " + e.getDroppedExp());
        e.getDrops().forEach(it -> world.dropItemNaturally(player.getLocation(), it));
    }

    /** A right click on a block: interact, then for a chest the opening of its inventory. */
    private void open(StandInPlayer player, Block block) {
        PlayerInteractEvent interact = new PlayerInteractEvent(player, block);
        callEvent(interact);
        if (interact.isCancelled() || !(block.getState() instanceof Chest chest)) return;
        InventoryOpenEvent e = new InventoryOpenEvent(((StandInInventory) chest.getInventory()).view(player));
        callEvent(e);
        if (!e.isCancelled()) player.openInventory(chest.getInventory());
    }

    /** A click on a slot of the open view; unless cancelled, the item there is taken out. */
    private void click(StandInPlayer player, int slot, boolean right) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        InventoryClickEvent e = new InventoryClickEvent(view, slot, right);
        callEvent(e);
        if (e.isCancelled() || e.getCurrentItem() == null) return;
        print(player.getName() + " took " + describe(e.getCurrentItem()));
        // The item simply leaves the inventory; in Paper taking it puts it on the player's cursor.
        view.getTopInventory().setItem(slot, null);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.load(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!server.step(line)) break;
            } catch (RuntimeException e) {
                print("error: " + e);
            }
        }
        server.stop();
    }
}
