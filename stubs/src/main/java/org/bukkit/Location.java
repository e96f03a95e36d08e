// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
    private final World mondo;
    private double x, y, z;

    public Location(World mondo, double x, double y, double z) {
        this.mondo = mondo;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return mondo; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public Location clone() { return new Location(mondo, x, y, z); }

    public Block getBlock() { return mondo.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /**
     * Worlds are not compared here, unlike Bukkit, which throws when the two locations are in
     * different worlds.
     */
    public double distanceSquared(Location altra) {
        return (x - altra.x) * (x - altra.x) + (y - altra.y) * (y - altra.y) + (z - altra.z) * (z - altra.z);
    }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z); }
}
