// Stand-in of the Bukkit API, not the real one.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static Server server;

    public static PluginManager getPluginManager() { return server.getPluginManager(); }
}
