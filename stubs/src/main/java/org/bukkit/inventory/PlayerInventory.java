// Stand-in of the Bukkit API, not the real one.
package org.bukkit.inventory;

import java.util.Arrays;

/** 36 storage and 4 armor slots; the getters hand back a new array each call. */
public class PlayerInventory {
    private ItemStack[] contents = new ItemStack[36], armor = new ItemStack[4];

    public ItemStack[] getContents() { return contents.clone(); }
    public void setContents(ItemStack[] items) { contents = Arrays.copyOf(items, 36); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { armor = Arrays.copyOf(items, 4); }
}
