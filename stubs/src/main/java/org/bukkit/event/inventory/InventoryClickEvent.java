// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView vista;
    private final int slotGrezzo;
    private final ClickType click;
    private final Player giocatore;

    /** slotGrezzo numbers the whole view, as InventoryView.convertSlot reads it. */
    public InventoryClickEvent(InventoryView vista, int slotGrezzo, ClickType click, Player giocatore) {
        this.vista = vista;
        this.slotGrezzo = slotGrezzo;
        this.click = click;
        this.giocatore = giocatore;
    }

    public InventoryView getView() { return vista; }
    public int getRawSlot() { return slotGrezzo; }
    /** The index within the clicked inventory: the panel's, or the player's own below it. */
    public int getSlot() { return vista.convertSlot(slotGrezzo); }
    public ClickType getClick() { return click; }
    public Player getWhoClicked() { return giocatore; }
}
