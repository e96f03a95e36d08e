// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

import com.destroystokyo.paper.entity.Pathfinder;

public class Villager extends Entity {
    public enum Profession { NONE, MASON, FARMER, FLETCHER, CLERIC }
    public enum Type { PLAINS }

    private final EntityEquipment equipaggiamento = new EntityEquipment();
    private final Pathfinder pathfinder = new Pathfinder(this);
    private Profession professione = Profession.NONE;
    private Type tipo = Type.PLAINS;
    private int esperienza;

    public EntityEquipment getEquipment() { return equipaggiamento; }
    public Pathfinder getPathfinder() { return pathfinder; }
    public Profession getProfession() { return professione; }
    public void setProfession(Profession professione) { this.professione = professione; }
    public void setVillagerType(Type tipo) { this.tipo = tipo; }
    public void setVillagerExperience(int esperienza) { this.esperienza = esperienza; }
    /**
     * Does nothing here, where the server would show the arm swing to nearby players.
     */
    public void swingMainHand() {}
}
