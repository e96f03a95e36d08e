// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static List<World> getWorlds() { return server.getWorlds(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static Logger getLogger() { return server.getLogger(); }

    public static Inventory createInventory(Object proprietario, int dimensione, String titolo) {
        return new Inventory(dimensione, titolo);
    }
}
