/*
 * Covers hiring end to end: the contract paper on a sneaking right-click, then the lectern, stock
 * chest, food chest and bed. The checks cover what each step leaves behind: data on the villager,
 * data on the lectern and chest, and the food-chest hologram. It also checks the refusals: a
 * second contract on a hired villager, a lectern with no villager near, and a stock chest that is
 * already assigned. A separate test breaks the food chest and expects its hologram gone with no
 * SEVERE log line.
 */
package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class AssunzioneTest {

    /**
     * Counts holograms by name; it assumes every armor stand in the world has a custom name.
     */
    private static long ologrammiCibo(Ambiente a) {
        return a.mondo.getEntitiesByClass(ArmorStand.class).stream().filter(s -> s.getCustomName().contains("Scorta Cibo")).count();
    }

    @Test
    void rompereLaCestaCiboTogliOlogramma() throws Exception {
        Ambiente a = new Ambiente();
        a.assumi("Minatore");
        assertEquals(1, ologrammiCibo(a));
        // The event is fired directly, so the chest block itself is not removed; only the
        // plug-in's reaction is tested.
        a.evento(new BlockBreakEvent(a.cestaCibo, a.giocatore));
        assertEquals(0, ologrammiCibo(a));
        assertTrue(a.server.log.stream().noneMatch(r -> r.startsWith("[SEVERE]")), a.server.log.toString());
    }

    private static PersistentDataContainer dati(Block b) { return ((TileState) b.getState()).getPersistentDataContainer(); }

    @Test
    void assunzioneDalContrattoAlLettoERifiuti() throws Exception {
        Ambiente a = new Ambiente();
        Villager v = a.assumi("Minatore");
        assertTrue(ChatColor.stripColor(a.ultimoMessaggio()).contains("Assunzione completata!"));
        assertTrue(v.getPersistentDataContainer().has(a.plugin.workerKey, PersistentDataType.BOOLEAN));
        assertEquals(Villager.Profession.MASON, v.getProfession());
        assertEquals(Material.IRON_PICKAXE, v.getEquipment().getItemInMainHand().getType());
        // The lectern keeps the hired worker's UUID as a string.
        assertEquals(v.getUniqueId().toString(), dati(a.leggio).get(new NamespacedKey(a.plugin, "madre_lavoratori_iscritti"), PersistentDataType.STRING));
        // The stock chest is flagged as taken; the refusal at the end of this test relies on that
        // flag.
        assertTrue(dati(a.cesta).get(new NamespacedKey(a.plugin, "cesta_assegnata_a_qualcuno"), PersistentDataType.BOOLEAN));
        assertEquals(1, ologrammiCibo(a));
        // The bed's head was clicked: its foot is stored.
        assertEquals(a.letto.getZ(), a.leggi(v, a.plugin.lettoZ));

        // A sneaking right-click with the contract on a villager already hired must be refused.
        a.tieni(Material.PAPER, "Contratto Minatore");
        a.giocatore.setSneaking(true);
        a.usa(v);
        assertTrue(a.ultimoMessaggio().contains("Sotto contratto!"));

        Block lontano = a.mondo.getBlockAt(50, 64, 50);
        // This lectern is about 50 blocks from every villager.
        lontano.setType(Material.LECTERN);
        a.usa(lontano);
        assertTrue(a.ultimoMessaggio().contains("Nessun Villager vicino!"));

        // A second villager, picked by the lectern, is refused the stock chest already taken.
        a.villager(3, -1);
        // Moving the first worker away leaves the new villager at (3, -1) as the only one near the
        // lectern.
        v.teleport(lontano.getLocation());
        a.usa(a.leggio);
        assertTrue(a.ultimoMessaggio().contains("Villager trovato"));
        a.giocatore.setSneaking(false);
        // Clicking without sneaking goes on to the chest step, which must refuse the chest already
        // flagged.
        a.usa(a.leggio);
        a.usa(a.cesta);
        assertTrue(a.ultimoMessaggio().contains("già assegnata ad un altro lavoratore"));
    }
}
