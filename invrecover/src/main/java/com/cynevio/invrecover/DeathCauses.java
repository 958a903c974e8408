/*
 * Listens for deaths and, for players only, maps the cause of the player's last damage to a
 * permission node under the "invrecover.cause." prefix. If the player holds the node for that
 * cause, or failing that the "other" node, the death's drop list goes to the plugin's saveInv. The
 * plugin's deathCause flag is read on every death, so the feature can be toggled without
 * re-registering this listener. At most one save happens per death.
 */
package com.cynevio.invrecover;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;

public class DeathCauses implements Listener {
    /**
     * Plugin instance supplying both the deathCause switch and the saveInv routine that receives
     * each matched death's drops.
     */
    private InvRecover ir;
    /**
     * Node prefix; a cause suffix is appended to it, so a fall death checks
     * "invrecover.cause.fall".
     */
    private static final String perm = "invrecover.cause.";    
    
    /**
     * Keeps the plugin reference; nothing here reads the flag until a death occurs.
     */
    public DeathCauses(InvRecover ir) {
        this.ir = ir;
    }
    
    @EventHandler
    public void onEntityDeath (EntityDeathEvent e) {
        // Only player deaths are handled, and only while the death-cause feature is enabled.
        if(e.getEntityType().equals(EntityType.PLAYER) && ir.deathCause == true) {
            System.out.println("player died");
            // The cast holds because the entity type was checked as PLAYER above.
            Player player = (Player) e.getEntity();
            // Can be null, for example when no damage event was recorded before the death.
            EntityDamageEvent lastDamage = player.getLastDamageCause();
            // Deaths without a recorded damage event fall through to the "other" permission
            DamageCause cause = lastDamage != null ? lastDamage.getCause() : DamageCause.CUSTOM;
            
            // Checks run in order and stop after the first save. A matched cause whose own node is
            // missing does not stop here; it falls through to the "other" check below.
            if(cause.equals(DamageCause.ENTITY_ATTACK) && player.hasPermission(perm + "murder")) {
                // Passes the live drop list from the event rather than reading the player's
                // inventory.
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.PROJECTILE) && player.hasPermission(perm + "shot")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.ENTITY_EXPLOSION) && player.hasPermission(perm + "creeper")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.FALL) && player.hasPermission(perm + "fall")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.DROWNING) && player.hasPermission(perm + "drown")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.LAVA) && player.hasPermission(perm + "lava")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.SUICIDE) && player.hasPermission(perm + "suicide")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.VOID) && player.hasPermission(perm + "void")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.STARVATION) && player.hasPermission(perm + "hunger")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.BLOCK_EXPLOSION) && player.hasPermission(perm + "tnt")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.CONTACT) && player.hasPermission(perm + "cactus")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.SUFFOCATION) && player.hasPermission(perm + "stuck")) {
                ir.saveInv(player, e.getDrops());
                return;
            } else if(cause.equals(DamageCause.LIGHTNING) && player.hasPermission(perm + "lighting")) {
                ir.saveInv(player, e.getDrops());
                return;
            }else if(player.hasPermission(perm + "other")) {
                ir.saveInv(player, e.getDrops());
                return;
            } 
        }
    }
}
