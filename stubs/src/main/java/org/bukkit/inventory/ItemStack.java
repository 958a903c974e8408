// Stand-in of the Bukkit API, not the real one.
package org.bukkit.inventory;

public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) { this(stack.type, stack.amount); }

    @Override
    public String toString() { return type + " x" + amount; }
}
