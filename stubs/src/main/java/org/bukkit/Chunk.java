// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

/** Every chunk of the stand-in world is always loaded. */
public class Chunk {
    public boolean isLoaded() { return true; }
    public boolean load() { return true; }
}
