/*
 * Checks what enabling the plug-in wires up: the start-up log line, the executor of the lavoratori
 * command, the lectern listener, and the name timer. It then runs the guida subcommand for a
 * player with free space, a player with a full inventory, and the console, and runs the bare
 * command. The book goes into slot 0 of a player with free space. With a full inventory it drops
 * at the player's feet, the console gets a refusal in the server log, and the bare command prints
 * the usage line.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;

class AvvioTest {

    @Test
    void abilitazioneLegaComandoAscoltatoreETimer() throws Exception {
        Ambiente a = new Ambiente();
        // The log line must match exactly, prefix included.
        assertTrue(a.server.log.contains("[INFO] [MiroRix] Plugin inizializzato correttamente!"));
        assertSame(a.plugin, a.server.getPluginCommand("lavoratori").getExecutor());

        // The listener answers a right-click on a lectern with the headquarters panel.
        a.leggio.setType(Material.LECTERN);
        a.usa(a.leggio);
        assertTrue(a.giocatore.getOpenInventory().getTitle().contains("Quartier Generale Logistico"));

        // The name timer runs after 20 ticks on every villager carrying madreX.
        Villager v = a.villager(3, 1);
        // The villager is not hired; carrying madreX is enough for the timer to name it, and with
        // no profession it shows as an idle Operaio.
        a.imposta(v, a.plugin.madreX, 2);
        // 21 ticks, one more than the 20 the timer waits.
        a.server.avanza(21);
        assertEquals("Lvl 1/15 - Operaio (Inattivo)", ChatColor.stripColor(v.getCustomName()));
    }

    @Test
    void guidaAlGiocatoreAiPiediORifiutata() throws Exception {
        Ambiente a = new Ambiente();
        a.server.dispatchCommand(a.giocatore, "lavoratori guida");
        BookMeta libro = (BookMeta) a.giocatore.getInventory().getItem(0).getItemMeta();
        assertEquals("Guida ai Lavoratori", ChatColor.stripColor(libro.getTitle()));
        assertEquals(3, libro.getPageCount());

        // All 36 slots are filled with full stacks, so the book cannot fit anywhere.
        for (int i = 0; i < 36; i++) a.giocatore.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        a.server.dispatchCommand(a.giocatore, "lavoratori guida");
        assertTrue(a.ultimoMessaggio().contains("Inventario pieno"));
        Item caduto = a.mondo.getEntitiesByClass(Item.class).iterator().next();
        assertEquals(Material.WRITTEN_BOOK, caduto.getItemStack().getType());
        // The dropped book lies exactly at the player's position.
        assertEquals(0, caduto.getLocation().distanceSquared(a.giocatore.getLocation()));

        a.server.dispatchCommand(a.server.getConsoleSender(), "lavoratori guida");
        // The console's refusal is written to the server log, not to a player.
        assertTrue(a.server.log.get(a.server.log.size() - 1).contains("solo dai giocatori"));

        a.server.dispatchCommand(a.giocatore, "lavoratori");
        // With no subcommand the reply is exactly the usage line.
        assertEquals("/lavoratori guida", a.ultimoMessaggio());
    }
}
