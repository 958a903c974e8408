// Stand-in of the Bukkit API, not the real one.
package org.bukkit.event;

public interface Listener {
}
