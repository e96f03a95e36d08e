// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.command;

public class Command {
    private final String nome, uso;

    public Command(String nome, String uso) {
        this.nome = nome;
        this.uso = uso;
    }

    public String getName() { return nome; }
    public String getUsage() { return uso; }
}
