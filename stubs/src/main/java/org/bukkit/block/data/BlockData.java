// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material tipo;

    public BlockData(Material tipo) { this.tipo = tipo; }

    public Material getMaterial() { return tipo; }
}
