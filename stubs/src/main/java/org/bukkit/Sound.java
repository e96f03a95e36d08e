// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

public enum Sound { ENTITY_ITEM_BREAK, BLOCK_ENCHANTMENT_TABLE_USE, BLOCK_NOTE_BLOCK_BASS }
