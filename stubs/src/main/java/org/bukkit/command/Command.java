// Stand-in of the Bukkit API, not the real one.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit's abstract Command, this one is concrete and holds its plug-in.
 */
public class Command {
    private final String name, usage;
    private final JavaPlugin plugin;

    public Command(String name, String usage, JavaPlugin plugin) {
        this.name = name;
        this.usage = usage;
        this.plugin = plugin;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public JavaPlugin getPlugin() { return plugin; }
}
