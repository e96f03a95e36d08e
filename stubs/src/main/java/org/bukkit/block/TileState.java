// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

/** Its data is a copy of the block's: only update() writes it back. */
public class TileState extends BlockState {
    private final PersistentDataContainer dati;

    TileState(Block blocco) {
        super(blocco);
        dati = new PersistentDataContainer(blocco.datiTile);
    }

    public PersistentDataContainer getPersistentDataContainer() { return dati; }

    public boolean update() {
        blocco.datiTile = new PersistentDataContainer(dati);
        return true;
    }
}
