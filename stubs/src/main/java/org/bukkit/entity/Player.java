// Stand-in of the Bukkit API, not the real one.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private int experience;
    private EntityDamageEvent lastDamage;

    public Player(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message) { System.out.println("[to " + name + "] " + message); }

    public String getName() { return name; }
    /** Made from the name, as in offline mode. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    /**
     * A node counts only if it was listed at join; unlike Bukkit, neither operator status nor a
     * plugin.yml permission default can grant it.
     */
    public boolean hasPermission(String node) { return permissions.contains(node); }
    public PlayerInventory getInventory() { return inventory; }
    public int getTotalExperience() { return experience; }
    public void giveExp(int amount) { experience += amount; }
    /** What the points reach on the game's curve. */
    public int getLevel() {
        int level = 0;
        for(int left = experience, need; left >= (need = level < 16 ? 2 * level + 7 : level < 31 ? 5 * level - 38 : 9 * level - 158); level++)
            left -= need;
        return level;
    }
    public void loseExp() { experience = 0; }
    public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    public void setLastDamageCause(EntityDamageEvent lastDamage) { this.lastDamage = lastDamage; }
}
