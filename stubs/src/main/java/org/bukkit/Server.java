// Stand-in of a game server, not a real one: loads plug-ins, keeps the online players and takes
// console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final List<String> PLAYER_LINES = Arrays.asList("give", "wear", "xp", "inv", "die", "respawn", "as");

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = message -> System.out.println(message);

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads every jar in ./plugins, then takes console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for(File jar : jars == null ? new File[0] : jars)
            server.load(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if(!line.trim().isEmpty())
                    server.console(line);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        for(JavaPlugin plugin : server.plugins)
            plugin.onDisable();
    }

    /** Loads a plug-in from a jar or a classes folder through its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try(InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.setup(this, name, new File(folder, "plugins/" + name));
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
        if(declared != null)
            declared.forEach((command, keys) -> commands.put(command.toLowerCase(Locale.ROOT), new Command(command, keys.get("usage"), plugin)));
        plugins.add(plugin);
        plugin.onEnable();
    }

    /**
     * A name must match in full, ignoring case; Bukkit's server also returns the closest online
     * name that starts with the given text.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public PluginManager getPluginManager() { return pluginManager; }

    /**
     * Every online player gets the message and nothing is returned, whereas Bukkit's
     * broadcastMessage sends only to holders of its broadcast permission and returns how many
     * received it.
     */
    public void broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        if(player == null && PLAYER_LINES.contains(words[0])) {
            console.sendMessage("No player online by that name");
            return;
        }
        switch(words[0]) {
        case "join":
            players.put(words[1].toLowerCase(Locale.ROOT), new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length))));
            console.sendMessage(words[1] + " joined the game");
            break;
        case "give":
        case "wear":
            boolean wear = words[0].equals("wear");
            ItemStack[] slots = wear ? player.getInventory().getArmorContents() : player.getInventory().getContents();
            slots[Arrays.asList(slots).indexOf(null)] = new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            if(wear)
                player.getInventory().setArmorContents(slots);
            else
                player.getInventory().setContents(slots);
            break;
        case "xp":
            player.giveExp(Integer.parseInt(words[2]));
            break;
        case "inv":
            StringBuilder text = new StringBuilder(player.getName() + ":");
            slots = player.getInventory().getContents();
            for(int i = 0; i < slots.length; i++)
                if(slots[i] != null)
                    text.append(" [").append(i).append("] ").append(slots[i]);
            console.sendMessage(text + "; armor " + Arrays.toString(player.getInventory().getArmorContents())
                    + "; xp " + player.getTotalExperience() + ", level " + player.getLevel());
            break;
        case "die":
            player.setLastDamageCause(words.length > 2
                    ? new EntityDamageEvent(EntityDamageEvent.DamageCause.valueOf(words[2].toUpperCase(Locale.ROOT))) : null);
            List<ItemStack> drops = new ArrayList<>(Arrays.asList(player.getInventory().getContents()));
            drops.addAll(Arrays.asList(player.getInventory().getArmorContents()));
            drops.removeIf(Objects::isNull);
            pluginManager.callEvent(new PlayerDeathEvent(player, drops));
            console.sendMessage(player.getName() + " died; dropped on the ground: " + drops);
            player.getInventory().setContents(new ItemStack[36]);
            player.getInventory().setArmorContents(new ItemStack[4]);
            player.loseExp();
            break;
        case "respawn":
            pluginManager.callEvent(new PlayerRespawnEvent(player));
            break;
        case "as":
            dispatch(player, String.join(" ", Arrays.asList(words).subList(2, words.length)));
            break;
        default:
            dispatch(console, line);
        }
    }

    /** Runs the plug-in command that the line names; its usage when onCommand returns false. */
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Any sender may run a known command here, with no check of a permission declared for it
        // in plugin.yml, which Bukkit would test before calling onCommand.
        if(command == null)
            sender.sendMessage("Unknown command: " + words[0]);
        else if(!command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
    }
}
