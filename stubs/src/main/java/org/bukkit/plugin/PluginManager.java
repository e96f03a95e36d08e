// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Gestore(Listener listener, Method metodo, JavaPlugin plugin, int priorita) {}

    private final Server server;
    private final List<Gestore> gestori = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                gestori.add(new Gestore(listener, m, plugin, h.priority().ordinal()));
        }
        gestori.sort(Comparator.comparingInt(Gestore::priorita));
    }

    /** Calls each handler of the event by priority; one that throws is logged, and the others still run. */
    public <T extends Event> T callEvent(T evento) {
        for (Gestore g : gestori) {
            if (!g.metodo().getParameterTypes()[0].isInstance(evento)) continue;
            try {
                g.metodo().invoke(g.listener(), evento);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable causa = e instanceof InvocationTargetException ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + evento.getClass().getSimpleName()
                        + " to " + g.plugin().getName(), causa);
            }
        }
        return evento;
    }
}
