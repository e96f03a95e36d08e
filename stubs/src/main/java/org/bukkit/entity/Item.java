// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item lying on the ground. */
public class Item extends Entity {
    private ItemStack oggetto;

    public ItemStack getItemStack() { return oggetto; }
    public void setItemStack(ItemStack oggetto) { this.oggetto = oggetto; }
}
