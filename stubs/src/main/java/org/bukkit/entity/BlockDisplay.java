// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Entity {
    private BlockData blocco;

    public BlockData getBlock() { return blocco; }
    public void setBlock(BlockData blocco) { this.blocco = blocco; }
    public void setDisplayWidth(float larghezza) {}
    public void setDisplayHeight(float altezza) {}
}
