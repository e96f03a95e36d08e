package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.TileState;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class PannelloLavoratoreTest {

    @Test
    void licenziatoTornaCivileEITimerLoLascianoStare() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        a.inventario(a.cestaCibo).addItem(new ItemStack(Material.BREAD, 5));
        a.usa(v);
        a.clicca(8);
        assertEquals(Material.IRON_PICKAXE, a.giocatore.getInventory().getItemInMainHand().getType());
        assertFalse(((TileState) a.cesta.getState()).getPersistentDataContainer()
                .has(new NamespacedKey(a.plugin, "cesta_assegnata_a_qualcuno"), PersistentDataType.BOOLEAN));

        a.imposta(v, a.plugin.formaFisicaKey, 10);
        Location prima = v.getLocation();
        a.server.avanza(300);
        assertNull(v.getCustomName());
        assertEquals(0, v.getLocation().distanceSquared(prima));
        assertTrue(a.inventario(a.cestaCibo).containsAtLeast(new ItemStack(Material.BREAD), 5));
        assertEquals(10, a.leggi(v, a.plugin.formaFisicaKey));
    }
}
