// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots; the main hand is slot 0. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, "Crafting"); }

    public ItemStack getItemInMainHand() {
        ItemStack mano = getItem(0);
        return mano != null ? mano : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack oggetto) { setItem(0, oggetto); }
}
