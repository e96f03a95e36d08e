// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event {
    private final Player giocatore;
    private final Action azione;
    private final Block blocco;
    private final EquipmentSlot mano;

    public PlayerInteractEvent(Player giocatore, Action azione, Block blocco, EquipmentSlot mano) {
        this.giocatore = giocatore;
        this.azione = azione;
        this.blocco = blocco;
        this.mano = mano;
    }

    public Player getPlayer() { return giocatore; }
    public Action getAction() { return azione; }
    public Block getClickedBlock() { return blocco; }
    public EquipmentSlot getHand() { return mano; }
}
