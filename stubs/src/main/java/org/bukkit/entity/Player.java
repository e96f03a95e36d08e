// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity {
    private final PlayerInventory inventario = new PlayerInventory();
    private final List<String> messaggi = new ArrayList<>();
    private InventoryView vista;
    private boolean accovacciato;

    public PlayerInventory getInventory() { return inventario; }
    public boolean isSneaking() { return accovacciato; }
    public void setSneaking(boolean accovacciato) { this.accovacciato = accovacciato; }

    @Override
    public void sendMessage(String messaggio) { messaggi.add(messaggio); }

    /** Every message the player was sent, in order. */
    public List<String> getMessaggi() { return messaggi; }

    public InventoryView openInventory(Inventory inventario) { return vista = new InventoryView(inventario); }
    public void closeInventory() { vista = null; }

    /** With nothing open, the player's own inventory. */
    public InventoryView getOpenInventory() { return vista != null ? vista : new InventoryView(inventario); }

    public void updateInventory() {}
    public void playSound(Location l, Sound s, float volume, float tono) {}
}
