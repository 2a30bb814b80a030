/*
 * Players are kept by name, so a player who quits and rejoins is the same object. Timers advance
 * only when tick is called, so time passes only as a test or a console line asks.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

// Stand-in for a Minecraft server: loads one plug-in by its plugin.yml and runs console lines. No game, no network.
public class Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final Map<Runnable, long[]> timers = new LinkedHashMap<>(); // task -> {next tick due, period}
    private final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));
    private Set<?> commands = Set.of();
    private JavaPlugin plugin;
    private long currentTick;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        // Each new Server replaces the static one, whereas Bukkit.setServer refuses a second
        // server. The tests rely on this to start fresh in each case.
        Bukkit.server = this;
    }

    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> declared) commands = declared.keySet();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    public Player join(String name) {
        Player player = player(name);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        online.remove(players.get(name));
    }

    public void broadcastMessage(String message) {
        console.sendMessage(message);
        for (Player p : online) p.sendMessage(message);
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        if (!commands.contains(words[0])) {
            sender.sendMessage("Unknown command.");
            return;
        }
        plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void schedule(Runnable task, long delay, long period) {
        timers.put(task, new long[]{currentTick + delay, period});
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            timers.forEach((task, due) -> {
                if (due[0] <= currentTick) {
                    due[0] += due[1];
                    task.run();
                }
            });
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    private void runLine(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "give" -> player(words[1]).getInventory()
                    .addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3])));
            case "wait" -> tick(Long.parseLong(words[1]) * 20);
            default -> {
                int slash = line.indexOf('/');
                if (slash < 0) console.sendMessage("Unknown console line: " + line);
                else dispatch(slash == 0 ? console : player(words[0]), line.substring(slash + 1));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        server.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.runLine(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Bad console line: " + e);
            }
            for (Player p : server.online) {
                for (String message : p.getMessages()) System.out.println("[" + p.getName() + "] " + ChatColor.stripColor(message));
                p.getMessages().clear();
            }
        }
        server.stop();
    }
}
