/*
 * Exercises the worker panel opened by right-clicking a hired villager. Slot 13 takes the held
 * tool or gives the saved one back, slot 4 answers with the perks notice, and slot 8 ends the
 * contract. Ending the contract returns the tool, clears the stock chest's flag, and leaves the
 * villager outside every timer. Clicks in the player's own inventory below a panel must change
 * nothing, and a returned tool that does not fit in the inventory drops on the ground.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.TileState;
import org.bukkit.inventory.Inventory;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class PannelloLavoratoreTest {

    /**
     * Display names are compared without colour codes.
     */
    private static String nome(Inventory gui, int slot) { return ChatColor.stripColor(gui.getItem(slot).getItemMeta().getDisplayName()); }

    @Test
    void pannelloConStrumentoDatoERestituitoEPerk() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Agricoltore");
        a.usa(v);
        Inventory gui = a.giocatore.getOpenInventory().getTopInventory();
        assertTrue(a.giocatore.getOpenInventory().getTitle().contains("Pannello Gestione Lavoratore"));
        assertTrue(nome(gui, 4).contains("Gestisci Perk"));
        assertTrue(nome(gui, 8).contains("Interrompi Contratto"));
        assertTrue(nome(gui, 13).startsWith("Strumento Assente"));
        assertEquals("FORZA FISICA: 100%", nome(gui, 18));
        assertEquals("GRADO ATTUALE: LVL 1", nome(gui, 26));

        a.tieni(Material.SHEARS, null);
        // The tool moves from the player's hand into the worker's saved slot.
        a.clicca(13);
        assertEquals(Material.AIR, a.giocatore.getInventory().getItemInMainHand().getType());
        assertEquals(Material.SHEARS, a.plugin.getStrumentoSalvato(v).getType());
        a.usa(v);
        // With the panel reopened, a second click on slot 13 gives the tool back to the hand and
        // clears the saved slot.
        a.clicca(13);
        assertNull(a.plugin.getStrumentoSalvato(v));
        assertEquals(Material.SHEARS, a.giocatore.getInventory().getItemInMainHand().getType());

        a.usa(v);
        a.clicca(4);
        assertTrue(a.ultimoMessaggio().contains("I Perk saranno disponibili nel prossimo aggiornamento!"));
    }

    @Test
    void licenziatoTornaCivileEITimerLoLascianoStare() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        a.inventario(a.cestaCibo).addItem(new ItemStack(Material.BREAD, 5));
        a.usa(v);
        // Slot 8 ends the contract; the saved pickaxe goes back to the player's empty hand.
        a.clicca(8);
        assertEquals(Material.IRON_PICKAXE, a.giocatore.getInventory().getItemInMainHand().getType());
        assertFalse(((TileState) a.cesta.getState()).getPersistentDataContainer()
                .has(new NamespacedKey(a.plugin, "cesta_assegnata_a_qualcuno"), PersistentDataType.BOOLEAN));

        // The fired worker is made tired and left for 300 ticks: no name tag, no walking to food,
        // no bread eaten, fitness unchanged at 10.
        a.imposta(v, a.plugin.formaFisicaKey, 10);
        Location prima = v.getLocation();
        a.server.avanza(300);
        assertNull(v.getCustomName());
        assertEquals(0, v.getLocation().distanceSquared(prima));
        assertTrue(a.inventario(a.cestaCibo).containsAtLeast(new ItemStack(Material.BREAD), 5));
        assertEquals(10, a.leggi(v, a.plugin.formaFisicaKey));
        a.usa(a.leggio);
        // The lectern's worker slot shows a blue pane where a hired worker would show a player
        // head.
        assertEquals(Material.BLUE_STAINED_GLASS_PANE, a.giocatore.getOpenInventory().getTopInventory().getItem(12).getType());
    }

    @Test
    void clicNelProprioInventarioSottoIPannelliNonFaNulla() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        // The emeralds would pay for an upgrade if the click reached the lectern panel.
        a.giocatore.getInventory().addItem(new ItemStack(Material.EMERALD, 16));
        a.usa(v);
        // Below a 27-slot panel: the player's slot 13 is raw 31, hotbar 4 and 8 are raw 58 and 62.
        for (int grezzo : new int[]{31, 58, 62}) a.clicca(grezzo);
        assertEquals(Material.IRON_PICKAXE, a.plugin.getStrumentoSalvato(v).getType());
        assertTrue(v.getPersistentDataContainer().has(a.plugin.workerKey, PersistentDataType.BOOLEAN));
        assertTrue(a.giocatore.getMessaggi().stream().noneMatch(m -> m.contains("Perk")));
        a.usa(a.leggio);
        // The player's slots 10 and 22.
        a.clicca(28);
        a.clicca(40);
        assertTrue(a.giocatore.getInventory().containsAtLeast(new ItemStack(Material.EMERALD), 16));
        assertTrue(a.mondo.getEntitiesByClass(BlockDisplay.class).isEmpty());
    }

    @Test
    void strumentoRestituitoAInventarioPienoCadeAiPiedi() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        a.daiStrumento(v, new ItemStack(Material.IRON_PICKAXE));
        // 36 stacks of 64 fill every slot, so nothing returned can fit.
        a.giocatore.getInventory().addItem(new ItemStack(Material.DIRT, 36 * 64));
        a.usa(v);
        // Taking the pickaxe back with a full inventory drops it first.
        a.clicca(13);
        a.daiStrumento(v, new ItemStack(Material.SHEARS));
        // The hand is refilled with dirt after the shears are handed over, so firing finds no room
        // either.
        a.tieni(Material.DIRT, null);
        a.usa(v);
        a.clicca(8);
        // The drops are listed in spawn order: the pickaxe from slot 13, then the shears from
        // firing.
        assertEquals(java.util.List.of(Material.IRON_PICKAXE, Material.SHEARS),
                a.mondo.getEntitiesByClass(Item.class).stream().map(i -> i.getItemStack().getType()).toList());
    }
}
