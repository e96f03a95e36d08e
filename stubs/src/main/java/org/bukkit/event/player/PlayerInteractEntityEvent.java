// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event {
    private final Player giocatore;
    private final Entity cliccata;
    private final EquipmentSlot mano;

    public PlayerInteractEntityEvent(Player giocatore, Entity cliccata, EquipmentSlot mano) {
        this.giocatore = giocatore;
        this.cliccata = cliccata;
        this.mano = mano;
    }

    public Player getPlayer() { return giocatore; }
    public Entity getRightClicked() { return cliccata; }
    public EquipmentSlot getHand() { return mano; }
}
