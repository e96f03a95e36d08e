// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

/** A flat stand-in world: blocks not set are AIR; time runs 0-23999, one a tick. */
public class World {
    private final String nome;
    private final Map<String, Block> blocchi = new HashMap<>();
    private final List<Entity> entita = new ArrayList<>();
    private long tempo;

    public World(String nome) { this.nome = nome; }

    public String getName() { return nome; }
    public long getTime() { return tempo; }
    public void setTime(long tempo) { this.tempo = tempo % 24000; }

    void tick() {
        tempo = (tempo + 1) % 24000;
        for (Villager v : getEntitiesByClass(Villager.class)) v.getPathfinder().passo();
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocchi.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /** The live list of the world's entities. */
    public List<Entity> getEntities() { return entita; }

    public <T> Collection<T> getEntitiesByClass(Class<T> classe) {
        List<T> trovate = new ArrayList<>();
        for (Entity e : entita) if (classe.isInstance(e)) trovate.add(classe.cast(e));
        return trovate;
    }

    public Collection<Entity> getNearbyEntities(Location centro, double dx, double dy, double dz) {
        List<Entity> trovate = new ArrayList<>();
        for (Entity e : entita) {
            Location l = e.getLocation();
            // Unlike the server, which tests each entity's bounding box, this tests only the
            // entity's position against the half-sizes, with the edges included.
            if (Math.abs(l.getX() - centro.getX()) <= dx && Math.abs(l.getY() - centro.getY()) <= dy
                    && Math.abs(l.getZ() - centro.getZ()) <= dz) trovate.add(e);
        }
        return trovate;
    }

    public <T extends Entity> T spawn(Location posizione, Class<T> classe) { return spawn(posizione, classe, e -> {}); }

    public <T extends Entity> T spawn(Location posizione, Class<T> classe, Consumer<? super T> prima) {
        try {
            T e = classe.getDeclaredConstructor().newInstance();
            e.teleport(posizione);
            prima.accept(e);
            entita.add(e);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Entità non creabile: " + classe, ex);
        }
    }

    public Entity spawnEntity(Location posizione, EntityType tipo) { return spawn(posizione, tipo.getEntityClass()); }

    public Item dropItemNaturally(Location posizione, ItemStack oggetto) {
        // The item lands exactly at the given spot with no random offset or motion, unlike the
        // server's natural drop; it holds a copy of the stack.
        return spawn(posizione, Item.class, i -> i.setItemStack(oggetto.clone()));
    }

    // No renderer or audio here: particles and sounds do nothing.
    public void spawnParticle(Particle p, Location l, int n) {}
    public void spawnParticle(Particle p, Location l, int n, double dx, double dy, double dz, double v) {}
    public void playSound(Location l, Sound s, float volume, float tono) {}
}
