// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
    private final Block blocco;
    private final Player giocatore;

    public BlockBreakEvent(Block blocco, Player giocatore) {
        this.blocco = blocco;
        this.giocatore = giocatore;
    }

    public Block getBlock() { return blocco; }
    public Player getPlayer() { return giocatore; }
}
