package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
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
}
