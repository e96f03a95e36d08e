// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class EntityEquipment {
    private ItemStack mano = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() { return mano; }
    public void setItemInMainHand(ItemStack oggetto) { mano = oggetto != null ? oggetto : new ItemStack(Material.AIR); }
    public void setItemInMainHandDropChance(float probabilita) {}
}
