// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command declared in plugin.yml; its executor is the plug-in until another is set. */
public class PluginCommand extends Command {
    private CommandExecutor esecutore;

    public PluginCommand(String nome, String uso, JavaPlugin proprietario) {
        super(nome, uso);
        esecutore = proprietario;
    }

    public void setExecutor(CommandExecutor esecutore) { this.esecutore = esecutore; }
    public CommandExecutor getExecutor() { return esecutore; }
}
