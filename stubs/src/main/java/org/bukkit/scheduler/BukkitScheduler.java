// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs each task at its tick; a period of 0 or less runs it once. */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> compiti = new ArrayList<>();
    private long tick;

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable compito, long ritardo, long periodo) {
        BukkitTask t = new BukkitTask(compito, tick + Math.max(1, ritardo), periodo);
        compiti.add(t);
        return t;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable compito, long ritardo) { return runTaskTimer(plugin, compito, ritardo, 0); }

    /** One tick: the stand-in server calls it. */
    public void eseguiTick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(compiti)) {
            if (!t.isCancelled() && t.prossimo == tick) {
                try {
                    t.compito.run();
                } catch (RuntimeException e) {
                    server.getLogger().log(Level.WARNING, "A task generated an exception", e);
                }
                if (t.periodo > 0) t.prossimo += t.periodo;
                else t.cancel();
            }
            if (t.isCancelled()) compiti.remove(t);
        }
    }
}
