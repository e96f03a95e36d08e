// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory.meta;

/** The meta of every item, as damage is kept for all of them; book metas extend it. */
public class Damageable extends ItemMeta {
    private int danno;

    public int getDamage() { return danno; }
    public void setDamage(int danno) { this.danno = danno; }
}
