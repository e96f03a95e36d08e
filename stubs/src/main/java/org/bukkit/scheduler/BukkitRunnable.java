// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask compito;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long ritardo, long periodo) {
        return compito = Bukkit.getScheduler().runTaskTimer(plugin, this, ritardo, periodo);
    }

    public void cancel() { compito.cancel(); }
}
