// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends TileState {
    Container(Block blocco) { super(blocco); }

    /** The block's live inventory. */
    public Inventory getInventory() { return blocco.inventario; }
}
