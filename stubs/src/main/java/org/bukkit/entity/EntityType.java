// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

public enum EntityType {
    BLOCK_DISPLAY(BlockDisplay.class);

    private final Class<? extends Entity> classe;

    EntityType(Class<? extends Entity> classe) { this.classe = classe; }

    public Class<? extends Entity> getEntityClass() { return classe; }
}
