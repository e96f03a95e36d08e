// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server: one world, plug-ins loaded from plugin.yml, events, a tick-driven scheduler. */
public class Server {
    private final List<World> mondi = new ArrayList<>(List.of(new World("world")));
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final Map<String, PluginCommand> comandi = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    /** Every log line, in order; the start also prints them when stampaLog is set. */
    public final List<String> log = new ArrayList<>();
    public boolean stampaLog;
    private final CommandSender console = messaggio -> registra("[INFO] " + ChatColor.stripColor(messaggio));

    public Server() {
        Bukkit.server = this;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                registra("[" + r.getLevel() + "] " + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    private void registra(String riga) {
        log.add(riga);
        if (stampaLog) System.out.println(riga);
    }

    /** Loads a plug-in as a server does: reads its plugin.yml, creates the main class, binds its commands, enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin caricaPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml non trovato");
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.inizializza(this, (String) yml.get("name"));
        Map<String, Map<String, Object>> dichiarati = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        dichiarati.forEach((nome, dati) -> comandi.put(nome.toLowerCase(),
                new PluginCommand(nome, dati == null ? "" : String.valueOf(dati.getOrDefault("usage", "")), plugin)));
        registra("[INFO] [" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + yml.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public JavaPlugin caricaPlugin(File jar) throws Exception {
        return caricaPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Lets the given ticks pass: the scheduler's due tasks run, then each world ticks. */
    public void avanza(long tick) {
        for (long i = 0; i < tick; i++) {
            scheduler.eseguiTick();
            for (World mondo : mondi) mondo.tick();
        }
    }

    /** Runs a command line as the sender typed it (without the slash); false usage answers with the declared usage. */
    public boolean dispatchCommand(CommandSender sender, String riga) {
        String[] parti = riga.trim().split("\\s+");
        PluginCommand comando = comandi.get(parti[0].toLowerCase());
        if (comando == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!comando.getExecutor().onCommand(sender, comando, parti[0], Arrays.copyOfRange(parti, 1, parti.length))) {
            for (String r : comando.getUsage().replace("<command>", parti[0]).split("\n")) sender.sendMessage(r);
        }
        return true;
    }

    public Entity getEntity(UUID id) {
        for (World mondo : mondi)
            for (Entity e : mondo.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    public List<World> getWorlds() { return mondi; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public PluginCommand getPluginCommand(String nome) { return comandi.get(nome.toLowerCase()); }
    public Logger getLogger() { return logger; }
    public CommandSender getConsoleSender() { return console; }
}
