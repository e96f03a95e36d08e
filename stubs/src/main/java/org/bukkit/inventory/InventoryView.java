// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory sopra;

    public InventoryView(Inventory sopra) { this.sopra = sopra; }

    public String getTitle() { return sopra.titolo; }
    public Inventory getTopInventory() { return sopra; }
}
