// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable compito;
    final long periodo;
    long prossimo;
    private boolean annullato;

    BukkitTask(Runnable compito, long prossimo, long periodo) {
        this.compito = compito;
        this.prossimo = prossimo;
        this.periodo = periodo;
    }

    public void cancel() { annullato = true; }
    public boolean isCancelled() { return annullato; }
}
