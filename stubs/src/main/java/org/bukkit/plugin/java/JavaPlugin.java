// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.plugin.java;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin implements CommandExecutor {
    private Server server;
    private String nome;
    private Logger logger;

    /** The stand-in server calls it when it loads the plug-in, before onEnable. */
    public final void inizializza(Server server, String nome) {
        this.server = server;
        this.nome = nome;
        logger = new Logger(nome, null) {
            @Override
            public void log(LogRecord r) {
                r.setMessage("[" + nome + "] " + r.getMessage());
                super.log(r);
            }
        };
        logger.setParent(server.getLogger());
    }

    public void onEnable() {}

    @Override
    public boolean onCommand(CommandSender sender, Command comando, String etichetta, String[] argomenti) { return false; }

    public Server getServer() { return server; }
    public String getName() { return nome; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String nome) { return server.getPluginCommand(nome); }
}
