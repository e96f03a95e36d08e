package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class CicloLavoroTest {

    /** Ends the worker's current cycle: with the timer at 0, the next run of the work loop brings the drop. */
    private static void fineCiclo(Ambiente a, Villager v) {
        a.imposta(v, a.plugin.timerKey, 0);
        a.server.avanza(20);
    }

    /** Hires a worker, gives it the tool through its panel, and lets the timers start. */
    private static Villager lavoratore(Ambiente a, String mansione, ItemStack strumento) {
        Villager v = a.assumi(mansione);
        a.daiStrumento(v, strumento);
        a.server.avanza(40);
        return v;
    }

    private static ItemStack conDanno(Material tipo, int danno) {
        ItemStack s = new ItemStack(tipo);
        Damageable meta = (Damageable) s.getItemMeta();
        meta.setDamage(danno);
        s.setItemMeta(meta);
        return s;
    }

    @Test
    void siConsumaLoStrumentoDatoDalGiocatore() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.FISHING_ROD));
        fineCiclo(a, v);
        ItemStack salvato = a.plugin.getStrumentoSalvato(v);
        assertEquals(Material.FISHING_ROD, salvato.getType());
        assertEquals(1, ((Damageable) salvato.getItemMeta()).getDamage());

        // At its last point of durability the next cycle breaks it, and work stops.
        a.plugin.salvaStrumento(v, conDanno(Material.FISHING_ROD, 63));
        fineCiclo(a, v);
        assertNull(a.plugin.getStrumentoSalvato(v));
        assertEquals(Material.AIR, v.getEquipment().getItemInMainHand().getType());
        a.server.avanza(200);
        assertEquals(150, a.leggi(v, a.plugin.timerKey));
    }

    /** Cycles of a level-10 miner with an emerald block under the given station that bring diamonds, out of 300. */
    private static int cicliConDiamanti(boolean sottoIlLeggio) throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        (sottoIlLeggio ? a.leggio : a.cesta).getRelative(0, -1, 0).setType(Material.EMERALD_BLOCK);
        a.imposta(v, a.plugin.esperienzaKey, 900);
        int conDiamanti = 0;
        for (int i = 0; i < 300; i++) {
            a.imposta(v, a.plugin.formaFisicaKey, 100);
            a.plugin.salvaStrumento(v, new ItemStack(Material.IRON_PICKAXE));
            fineCiclo(a, v);
            if (a.inventario(a.cesta).containsAtLeast(new ItemStack(Material.DIAMOND), 1)) conDiamanti++;
            for (int s = 0; s < 27; s++) a.inventario(a.cesta).setItem(s, null);
        }
        return conDiamanti;
    }

    @Test
    void fortunaDalBloccoPreziosoSottoIlLeggio() throws Exception {
        // The diamond roll is 13%, 43% with the emerald block's bonus: about 39 or 129 cycles of 300.
        assertTrue(cicliConDiamanti(true) > 84);
        assertTrue(cicliConDiamanti(false) < 84);
    }

    @Test
    void ilPannelloContaIlProssimoDropDallUltimo() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        a.usa(v);
        // A "last drop" time from 100 s before, as a panel opened long ago leaves it.
        v.getPersistentDataContainer().set(new NamespacedKey(a.plugin, "ultimo_drop_timestamp"), PersistentDataType.LONG,
                System.currentTimeMillis() - 100_000);
        fineCiclo(a, v);
        a.server.avanza(20);
        List<String> lore = a.giocatore.getOpenInventory().getTopInventory().getItem(13).getItemMeta().getLore();
        int rimasti = Integer.parseInt(ChatColor.stripColor(lore.get(lore.size() - 1)).replaceAll("\\D", ""));
        assertTrue(rimasti >= 145, rimasti + " secondi rimasti");
    }
}
