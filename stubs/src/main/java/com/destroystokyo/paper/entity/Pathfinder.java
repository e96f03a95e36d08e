// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Villager;

/** Walks its villager toward the point, a step each tick, until it stands next to it or is stopped. */
public class Pathfinder {
    private static final double PASSO = 0.1;
    private final Villager villager;
    private Location meta;

    public Pathfinder(Villager villager) { this.villager = villager; }

    public boolean moveTo(Location meta) {
        this.meta = meta.clone();
        return true;
    }

    public void stopPathfinding() { meta = null; }

    /** One tick of walking; the stand-in server calls it. */
    public void passo() {
        if (meta == null) return;
        Location qui = villager.getLocation();
        double distanza = Math.sqrt(qui.distanceSquared(meta));
        if (distanza <= 1) return;
        double f = Math.min(PASSO, distanza - 1) / distanza;
        villager.teleport(qui.add((meta.getX() - qui.getX()) * f, (meta.getY() - qui.getY()) * f, (meta.getZ() - qui.getZ()) * f));
    }
}
