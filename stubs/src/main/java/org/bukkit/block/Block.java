// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private final World mondo;
    private final int x, y, z;
    private Material tipo = Material.AIR;
    private BlockData dati = Material.AIR.createBlockData();
    PersistentDataContainer datiTile = new PersistentDataContainer();
    Inventory inventario;

    public Block(World mondo, int x, int y, int z) {
        this.mondo = mondo;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return tipo; }

    /** Sets the block anew: its tile data and contents are gone. */
    public void setType(Material tipo) {
        this.tipo = tipo;
        dati = tipo.createBlockData();
        datiTile = new PersistentDataContainer();
        inventario = tipo == Material.CHEST || tipo == Material.BARREL ? new Inventory(27, "Chest") : null;
    }

    public BlockData getBlockData() { return dati; }
    public void setBlockData(BlockData dati) { this.dati = dati; }

    /** A new snapshot each call: a lectern, chest, barrel or bed is a TileState, a chest or barrel a Container. */
    public BlockState getState() {
        if (inventario != null) return new Container(this);
        if (tipo == Material.LECTERN || tipo.name().endsWith("_BED")) return new TileState(this);
        return new BlockState(this);
    }

    public Chunk getChunk() { return new Chunk(); }
    public World getWorld() { return mondo; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(mondo, x, y, z); }
    public Block getRelative(int dx, int dy, int dz) { return mondo.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace faccia) { return getRelative(faccia.getModX(), 0, faccia.getModZ()); }
}
