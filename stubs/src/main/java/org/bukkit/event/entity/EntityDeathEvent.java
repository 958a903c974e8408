// Stand-in of the Bukkit API, not the real one.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Only players die on the stand-in server. */
public class EntityDeathEvent {
    private final Player player;
    private final List<ItemStack> drops;

    public EntityDeathEvent(Player player, List<ItemStack> drops) {
        this.player = player;
        this.drops = drops;
    }

    public Object getEntity() { return player; }
    public EntityType getEntityType() { return EntityType.PLAYER; }
    public List<ItemStack> getDrops() { return drops; }
}
