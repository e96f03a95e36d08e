/*
 * Watches what the timers show around a worker. An armor-stand alarm rises above the lectern while
 * the worker has no tool and goes once the tool is given. The name tag reads Attivo or Inattivo
 * according to fitness, strength and time of day. A tired worker walks to the food chest and eats
 * one bread from it. Each check advances the server clock by 100 or more ticks so that the timers
 * have run.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MonitoraggioTest {

    /**
     * Alarms are armor stands whose name contains ALLARME GESTIONALE; every armor stand is assumed
     * to have a name.
     */
    private static List<ArmorStand> allarmi(Ambiente a) {
        return a.mondo.getEntitiesByClass(ArmorStand.class).stream()
                .filter(s -> s.getCustomName().contains("ALLARME GESTIONALE")).collect(Collectors.toList());
    }

    @Test
    void allarmeSopraIlLeggioFinoAlloStrumento() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.server.avanza(100);
        List<ArmorStand> allarmi = allarmi(a);
        assertEquals(1, allarmi.size());
        assertTrue(ChatColor.stripColor(allarmi.get(0).getCustomName()).endsWith("STRUMENTO ASSENTE"));
        // The lectern at (2, 64, 0) puts the alarm at (2.5, 65.2, 0.5), centred above it.
        assertEquals(0, allarmi.get(0).getLocation().distanceSquared(a.leggio.getLocation().add(0.5, 1.2, 0.5)), 1e-9);
        a.server.avanza(100);
        // Another 100 ticks must not add a second alarm for the same worker.
        assertEquals(1, allarmi(a).size());

        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        a.server.avanza(100);
        assertEquals(0, allarmi(a).size());
    }

    @Test
    void targhettaAttivoOInattivo() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        a.server.avanza(20);
        assertEquals("Lvl 1/15 - Minatore (Attivo)", ChatColor.stripColor(v.getCustomName()));
        // A listener built just for its setter; fitness 10 turns the tag Inattivo.
        new VillagerInteractListener(a.plugin).settaFormaFisica(v, 10);
        a.server.avanza(100);
        assertEquals("Lvl 1/15 - Minatore (Inattivo)", ChatColor.stripColor(v.getCustomName()));
        // Strength is back at 100, but time 12000 still leaves the tag Inattivo.
        new VillagerInteractListener(a.plugin).debugSetForza(v, 100);
        a.mondo.setTime(12000);
        a.server.avanza(100);
        assertEquals("Lvl 1/15 - Minatore (Inattivo)", ChatColor.stripColor(v.getCustomName()));
    }

    @Test
    void stancoVaAllaCestaCiboEMangiaUnPane() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.inventario(a.cestaCibo).addItem(new ItemStack(Material.BREAD, 5));
        a.imposta(v, a.plugin.formaFisicaKey, 10);
        // The worker is placed 16 blocks east of the food chest at (4, 64, 2), too far to eat at
        // once.
        v.teleport(new Location(a.mondo, 20, 64, 2));
        a.server.avanza(100);
        // After 100 ticks it has not yet reached the chest, so all 5 breads remain.
        assertTrue(a.inventario(a.cestaCibo).containsAtLeast(new ItemStack(Material.BREAD), 5));
        a.server.avanza(200);
        // Within 4 blocks of the chest, since 4² = 16.
        assertTrue(v.getLocation().distanceSquared(a.cestaCibo.getLocation()) < 16);
        // One bread raises fitness from 10 to 35, 25 points, and exactly one of the 5 breads is
        // gone.
        assertEquals(35, a.leggi(v, a.plugin.formaFisicaKey));
        assertFalse(a.inventario(a.cestaCibo).containsAtLeast(new ItemStack(Material.BREAD), 5));
        assertTrue(a.inventario(a.cestaCibo).containsAtLeast(new ItemStack(Material.BREAD), 4));
    }
}
