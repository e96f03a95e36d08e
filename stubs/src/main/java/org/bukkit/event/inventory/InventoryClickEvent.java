// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView vista;
    private final int slot;
    private final ClickType click;
    private final Player giocatore;

    public InventoryClickEvent(InventoryView vista, int slot, ClickType click, Player giocatore) {
        this.vista = vista;
        this.slot = slot;
        this.click = click;
        this.giocatore = giocatore;
    }

    public InventoryView getView() { return vista; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public Player getWhoClicked() { return giocatore; }
}
