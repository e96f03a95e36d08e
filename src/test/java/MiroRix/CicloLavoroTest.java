/*
 * Drives the work cycle through the server clock. A worker is hired and handed a tool, then
 * timerKey is forced to 0 so that the next run of the loop, within 20 ticks, ends a cycle. Each
 * cycle consumes one point of the saved tool's durability, adds experience, removes fitness and
 * puts a drop into the stock chest, or beside it when the chest is full. The tests check that the
 * drop depends on level and profession, that an emerald block under the lectern raises the diamond
 * chance, and that night, low fitness or a missing tool stop the countdown.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class CicloLavoroTest {

    /** Ends the worker's current cycle: with the timer at 0, the next run of the work loop brings the drop. */
    private static void fineCiclo(Ambiente a, Villager v) {
        // With the timer at 0, the next run of the loop within these 20 ticks ends the cycle.
        a.imposta(v, a.plugin.timerKey, 0);
        a.server.avanza(20);
    }

    /** Hires a worker, gives it the tool through its panel, and lets the timers start. */
    private static Villager lavoratore(Ambiente a, String mansione, ItemStack strumento) {
        Villager v = a.assumi(mansione);
        a.daiStrumento(v, strumento);
        // 40 ticks let the timers start counting for the new worker before a test reads them.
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
        // The saved tool, not the one in the villager's hand, is the one that wears: one cycle
        // leaves damage 1.
        ItemStack salvato = a.plugin.getStrumentoSalvato(v);
        assertEquals(Material.FISHING_ROD, salvato.getType());
        assertEquals(1, ((Damageable) salvato.getItemMeta()).getDamage());

        // At its last point of durability the next cycle breaks it, and work stops.
        a.plugin.salvaStrumento(v, conDanno(Material.FISHING_ROD, 63));
        fineCiclo(a, v);
        assertNull(a.plugin.getStrumentoSalvato(v));
        assertEquals(Material.AIR, v.getEquipment().getItemInMainHand().getType());
        a.server.avanza(200);
        // After the break, 200 ticks leave the timer at a full 150 instead of counting down, so
        // work has stopped.
        assertEquals(150, a.leggi(v, a.plugin.timerKey));
    }

    /** Cycles of a level-10 miner with an emerald block under the given station that bring diamonds, out of 300. */
    private static int cicliConDiamanti(boolean sottoIlLeggio) throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        (sottoIlLeggio ? a.leggio : a.cesta).getRelative(0, -1, 0).setType(Material.EMERALD_BLOCK);
        // 900 experience makes the worker level 10, as in this helper's description.
        a.imposta(v, a.plugin.esperienzaKey, 900);
        int conDiamanti = 0;
        for (int i = 0; i < 300; i++) {
            // Fitness and a fresh tool are reset every cycle, so tiredness or wear cannot stop the
            // 300 cycles.
            a.imposta(v, a.plugin.formaFisicaKey, 100);
            a.plugin.salvaStrumento(v, new ItemStack(Material.IRON_PICKAXE));
            fineCiclo(a, v);
            if (a.inventario(a.cesta).containsAtLeast(new ItemStack(Material.DIAMOND), 1)) conDiamanti++;
            // The chest is emptied after each check, so each cycle is counted on its own.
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
        // The worker's panel is left open so its slot 13 can be read after the cycle.
        a.usa(v);
        // A "last drop" time from 100 s before, as a panel opened long ago leaves it.
        v.getPersistentDataContainer().set(new NamespacedKey(a.plugin, "ultimo_drop_timestamp"), PersistentDataType.LONG,
                System.currentTimeMillis() - 100_000);
        fineCiclo(a, v);
        a.server.avanza(20);
        List<String> lore = a.giocatore.getOpenInventory().getTopInventory().getItem(13).getItemMeta().getLore();
        // Every non-digit is stripped from the last lore line, so its digits are read as the
        // seconds left.
        int rimasti = Integer.parseInt(ChatColor.stripColor(lore.get(lore.size() - 1)).replaceAll("\\D", ""));
        assertTrue(rimasti >= 145, rimasti + " secondi rimasti");
    }

    @Test
    void cicloCompletoDiGiornoPortaIlDropNellaCesta() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        // Tick 2999 of the 150-second cycle, after the 40 setup ticks: the chest must still be
        // empty, and tick 3000 brings the drop.
        a.server.avanza(150 * 20 - 1);
        assertNull(a.inventario(a.cesta).getContents()[0]);
        a.server.avanza(1);
        assertTrue(BASE_MINATORE.contains(a.inventario(a.cesta).getContents()[0].getType()));
        // One cycle adds 10 experience and takes 10 fitness from 100.
        assertEquals(10, a.leggi(v, a.plugin.esperienzaKey));
        assertEquals(90, a.leggi(v, a.plugin.formaFisicaKey));
    }

    @Test
    void nienteProgressiDiNotteStancoOSenzaStrumento() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        // Time 13000 is night; the timer stays at 149, where setup left it.
        a.mondo.setTime(13000);
        a.server.avanza(100);
        assertEquals(149, a.leggi(v, a.plugin.timerKey));

        a.mondo.setTime(1000);
        // Fitness 19 is already low enough to stop the countdown.
        a.imposta(v, a.plugin.formaFisicaKey, 19);
        a.server.avanza(100);
        assertEquals(149, a.leggi(v, a.plugin.timerKey));

        a.imposta(v, a.plugin.formaFisicaKey, 100);
        a.usa(v);
        // Clicking slot 13 with an empty hand takes the tool back, leaving the worker without one.
        a.clicca(13);
        a.server.avanza(100);
        assertEquals(149, a.leggi(v, a.plugin.timerKey));
    }

    private static final Set<Material> BASE_MINATORE = EnumSet.of(Material.COBBLESTONE, Material.GRAVEL, Material.FLINT,
            Material.DEEPSLATE, Material.DIORITE, Material.GRANITE, Material.ANDESITE, Material.COAL);

    /** What one cycle of a worker of that profession and experience leaves in the emptied stock chest. */
    private static Set<Material> drop(String mansione, int esperienza) throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, mansione, new ItemStack(Material.IRON_PICKAXE));
        a.imposta(v, a.plugin.esperienzaKey, esperienza);
        fineCiclo(a, v);
        Set<Material> tipi = EnumSet.noneOf(Material.class);
        // Empty slots come back as null and are skipped.
        for (ItemStack s : a.inventario(a.cesta).getContents()) if (s != null) tipi.add(s.getType());
        return tipi;
    }

    @Test
    void ilDropSegueLivelloEMansione() throws Exception {
        // 390 and 400 experience sit on either side of the step where a miner's base stone gives
        // way to ores.
        assertTrue(BASE_MINATORE.containsAll(drop("Minatore", 390)));
        assertTrue(EnumSet.of(Material.RAW_IRON, Material.RAW_COPPER, Material.RAW_GOLD, Material.LAPIS_LAZULI)
                .containsAll(drop("Minatore", 400)));
        // From level 10 a miner fills the chest directly: cobblestone and coal at least.
        assertTrue(drop("Minatore", 900).containsAll(EnumSet.of(Material.COBBLESTONE, Material.COAL)));
        // A level-10 fisherman leaves only enchanted books.
        assertEquals(EnumSet.of(Material.ENCHANTED_BOOK), drop("Pescatore", 900));
    }

    @Test
    void cestaPienaLasciaIlDropAccantoAllaCesta() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = lavoratore(a, "Minatore", new ItemStack(Material.IRON_PICKAXE));
        for (int s = 0; s < 27; s++) a.inventario(a.cesta).setItem(s, new ItemStack(Material.DIRT, 64));
        fineCiclo(a, v);
        Item caduto = a.mondo.getEntitiesByClass(Item.class).iterator().next();
        assertTrue(BASE_MINATORE.contains(caduto.getItemStack().getType()));
        assertEquals(0, caduto.getLocation().distanceSquared(a.cesta.getLocation()));
    }
}
