// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/** A bed's half: its foot or head, facing from foot to head. */
public class Bed extends BlockData {
    public enum Part { HEAD, FOOT }

    private final Part parte;
    private final BlockFace direzione;

    public Bed(Material tipo, Part parte, BlockFace direzione) {
        super(tipo);
        this.parte = parte;
        this.direzione = direzione;
    }

    public Part getPart() { return parte; }
    public BlockFace getFacing() { return direzione; }
}
