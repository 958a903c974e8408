// Stand-in of the Bukkit API, not the real one.
package org.bukkit.entity;

import java.util.Set;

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

    /** Printed with the player's name, so that a reader sees who got what. */
    @Override
    public void sendMessage(String message) { System.out.println("[to " + name + "] " + message); }

    public String getName() { return name; }
    public boolean hasPermission(String node) { return permissions.contains(node); }
    public PlayerInventory getInventory() { return inventory; }
    public int getTotalExperience() { return experience; }
    public void setTotalExperience(int experience) { this.experience = experience; }
    public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    public void setLastDamageCause(EntityDamageEvent lastDamage) { this.lastDamage = lastDamage; }
}
