// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.EnumMap;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends Damageable {
    private final EnumMap<Enchantment, Integer> incantesimi = new EnumMap<>(Enchantment.class);

    public boolean addStoredEnchant(Enchantment incantesimo, int livello, boolean ignoraLimiti) {
        incantesimi.put(incantesimo, livello);
        return true;
    }
}
