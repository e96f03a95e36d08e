package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MonitoraggioTest {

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
        assertEquals(0, allarmi.get(0).getLocation().distanceSquared(a.leggio.getLocation().add(0.5, 1.2, 0.5)), 1e-9);
        a.server.avanza(100);
        assertEquals(1, allarmi(a).size());

        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        a.server.avanza(100);
        assertEquals(0, allarmi(a).size());
    }
}
