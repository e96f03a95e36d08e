// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.enchantments;

public enum Enchantment {
    LURE(3), LUCK_OF_THE_SEA(3), MENDING(1);

    private final int livelloMassimo;

    Enchantment(int livelloMassimo) { this.livelloMassimo = livelloMassimo; }

    public int getMaxLevel() { return livelloMassimo; }
}
