/*
 * Tests the headquarters panel that a lectern opens. It shows the structure level, the area size
 * and a card for the hired worker with its state and the reason it is blocked. The checks cover
 * the upgrade, paid in emeralds up to level 3, and the projection of the area's border as block
 * displays for 200 ticks. They also recall the worker to the player from its card while another
 * player has a different lectern's panel open.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class QuartierGeneraleTest {

    private static String lore(Ambiente a, int slot) {
        // Lore lines are joined with newlines so a test can match text across two lines.
        return ChatColor.stripColor(String.join("\n", a.giocatore.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore()));
    }

    private static int livello(Ambiente a) {
        // A lectern with no level stored counts as level 1.
        return ((TileState) a.leggio.getState()).getPersistentDataContainer().getOrDefault(a.plugin.livelloStrutturaKey, PersistentDataType.INTEGER, 1);
    }

    @Test
    void schedaDelLavoratoreConStatoEMotivo() throws Exception {
        Ambiente a = new Ambiente();
        a.assumi("Minatore");
        a.usa(a.leggio);
        assertTrue(a.giocatore.getOpenInventory().getTitle().contains("Quartier Generale Logistico"));
        assertTrue(lore(a, 10).contains("Livello Struttura: 1/3"));
        assertTrue(lore(a, 16).contains("DISATTIVATO"));
        assertTrue(lore(a, 22).contains("11x11 blocchi"));
        assertEquals(Material.PLAYER_HEAD, a.giocatore.getOpenInventory().getTopInventory().getItem(12).getType());
        assertTrue(lore(a, 12).contains("INATTIVO / BLOCCATO\n ➔ Motivo: Strumento di lavoro Assente"));
    }

    @Test
    void potenziamentoCon16SmeraldiFinoAlLivello3() throws Exception {
        Ambiente a = new Ambiente();
        a.assumi("Minatore");
        // 15 emeralds are one short of an upgrade, so the level stays 1.
        a.giocatore.getInventory().addItem(new ItemStack(Material.EMERALD, 15));
        a.usa(a.leggio);
        a.clicca(10);
        assertEquals(1, livello(a));
        // 15 + 33 = 48 emeralds: two upgrades at 16 each reach level 3, the third click at level 3
        // spends nothing, and exactly 16 remain.
        a.giocatore.getInventory().addItem(new ItemStack(Material.EMERALD, 33));
        for (int i = 0; i < 3; i++) {
            a.usa(a.leggio);
            a.clicca(10);
        }
        assertEquals(3, livello(a));
        assertTrue(a.giocatore.getInventory().containsAtLeast(new ItemStack(Material.EMERALD), 16));
        assertFalse(a.giocatore.getInventory().containsAtLeast(new ItemStack(Material.EMERALD), 17));
    }

    @Test
    void proiezioneDellAreaPer200Tick() throws Exception {
        Ambiente a = new Ambiente();
        a.assumi("Minatore");
        a.usa(a.leggio);
        a.clicca(22);
        Set<String> bordo = new HashSet<>();
        for (BlockDisplay d : a.mondo.getEntitiesByClass(BlockDisplay.class)) {
            Location l = d.getLocation();
            assertEquals(Material.BLUE_STAINED_GLASS, d.getBlock().getMaterial());
            // Each display lies on the border of the 11×11 square around the lectern at x = 2, z =
            // 0: five blocks out on x or on z.
            assertTrue(Math.abs(l.getX() - 2) == 5 || Math.abs(l.getZ()) == 5);
            bordo.add(l.toString());
        }
        // An 11×11 border has 4 × 11 − 4 = 40 distinct positions, so no corner is placed twice.
        assertEquals(40, bordo.size());
        // The displays are still there at tick 199 and gone exactly at tick 200.
        a.server.avanza(199);
        assertFalse(a.mondo.getEntitiesByClass(BlockDisplay.class).isEmpty());
        a.server.avanza(1);
        assertTrue(a.mondo.getEntitiesByClass(BlockDisplay.class).isEmpty());
        assertTrue(a.ultimoMessaggio().contains("La proiezione dell'area è terminata."));
    }

    @Test
    void richiamoDelLavoratoreDallaScheda() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        v.teleport(new Location(a.mondo, 30, 64, 30));
        a.usa(a.leggio);
        // Another player opens the panel of another lectern meanwhile.
        Block altroLeggio = a.mondo.getBlockAt(-10, 64, -10);
        altroLeggio.setType(Material.LECTERN);
        // A second player opens a panel on a different lectern; the first player's click must
        // still act on the first player's own panel.
        a.evento(new PlayerInteractEvent(a.mondo.spawn(new Location(a.mondo, -9, 64, -9), Player.class), Action.RIGHT_CLICK_BLOCK, altroLeggio, EquipmentSlot.HAND));
        a.clicca(12);
        // The recalled worker is teleported onto the player's exact location.
        assertEquals(0, v.getLocation().distanceSquared(a.giocatore.getLocation()));
    }
}
