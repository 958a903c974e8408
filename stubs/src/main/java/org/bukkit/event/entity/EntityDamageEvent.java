// Stand-in of the Bukkit API, not the real one.
package org.bukkit.event.entity;

public class EntityDamageEvent {
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, FALL, DROWNING, LAVA, SUICIDE, VOID, STARVATION,
        BLOCK_EXPLOSION, CONTACT, SUFFOCATION, LIGHTNING, CUSTOM
    }

    private final DamageCause cause;

    public EntityDamageEvent(DamageCause cause) { this.cause = cause; }

    public DamageCause getCause() { return cause; }
}
