// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.event;

/** Handlers run from the first to the last. */
public enum EventPriority { NORMAL, HIGHEST }
