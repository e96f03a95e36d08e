// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block;

public class BlockState {
    final Block blocco;

    BlockState(Block blocco) { this.blocco = blocco; }
}
