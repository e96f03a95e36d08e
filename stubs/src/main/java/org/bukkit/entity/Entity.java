// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity implements CommandSender {
    private final UUID id = UUID.randomUUID();
    private final PersistentDataContainer dati = new PersistentDataContainer();
    private Location posizione;
    private String nome;
    private boolean valida = true;

    public UUID getUniqueId() { return id; }
    public PersistentDataContainer getPersistentDataContainer() { return dati; }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return posizione.clone(); }
    public World getWorld() { return posizione.getWorld(); }

    public boolean teleport(Location destinazione) {
        posizione = destinazione.clone();
        return true;
    }

    public void remove() {
        valida = false;
        getWorld().getEntities().remove(this);
    }

    public boolean isValid() { return valida; }

    public String getCustomName() { return nome; }
    public void setCustomName(String nome) { this.nome = nome; }
    public void setCustomNameVisible(boolean visibile) {}
    public String getName() { return nome != null ? nome : getClass().getSimpleName(); }

    /** Only a player reads messages. */
    @Override
    public void sendMessage(String messaggio) {}

    public void setInvulnerable(boolean invulnerabile) {}
    public void setGravity(boolean gravita) {}
}
