// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

public class ArmorStand extends Entity {
    public void setVisible(boolean visibile) {}
    public void setMarker(boolean marker) {}
}
