// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory sopra;

    public InventoryView(Inventory sopra) { this.sopra = sopra; }

    public String getTitle() { return sopra.titolo; }
    public Inventory getTopInventory() { return sopra; }

    /** Raw slots run through the top inventory, then the player's rows (9-35), then the hotbar (0-8). */
    public int convertSlot(int grezzo) {
        int sotto = grezzo - sopra.getSize();
        return sotto < 0 ? grezzo : sotto < 27 ? sotto + 9 : sotto - 27;
    }
}
