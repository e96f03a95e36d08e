/*
 * Builds one test world per instance: a server with a single world, a player at 0 64 0, and the
 * plug-in loaded after the clock is set to day. The helpers fire events as that player through the
 * plug-in manager, so every right-click, panel click and break reaches the plug-in's listeners the
 * way a real interaction would. Tests chain them in a fixed order: assumi places the stations and
 * hires, daiStrumento opens the worker's panel before clicking its tool slot, and leggi and
 * imposta read and write the villager's integer data directly.
 */
package MiroRix;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** The stand-in server with the plug-in loaded from plugin.yml, one player at 0 64 0, by day. */
class Ambiente {
    /**
     * Field initializers run in declaration order, so mondo, giocatore and the station blocks all
     * depend on this server already existing.
     */
    final Server server = new Server();
    final World mondo = server.getWorlds().get(0);
    final Player giocatore = mondo.spawn(new Location(mondo, 0, 64, 0), Player.class);
    final MiroRix_2 plugin;
    // The hiring stations: lectern, stock chest, food chest, bed (foot; its head one block south).
    final Block leggio = mondo.getBlockAt(2, 64, 0), cesta = mondo.getBlockAt(4, 64, 0),
            cestaCibo = mondo.getBlockAt(4, 64, 2), letto = mondo.getBlockAt(6, 64, 0);

    Ambiente() throws Exception {
        mondo.setTime(1000);
        // The plug-in loads only after the time is set to 1000, so anything it reads at start-up
        // already sees daytime; the cast fails if the loaded main class is not MiroRix_2.
        plugin = (MiroRix_2) server.caricaPlugin(getClass().getClassLoader());
    }

    <T extends Event> T evento(T e) { return server.getPluginManager().callEvent(e); }

    /**
     * Always a main-hand right-click on the block.
     */
    void usa(Block b) { evento(new PlayerInteractEvent(giocatore, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.HAND)); }

    void usa(Villager v) { evento(new PlayerInteractEntityEvent(giocatore, v, EquipmentSlot.HAND)); }

    /**
     * The slot is a raw slot of the open view: numbers past the top inventory's size land in the
     * player's own inventory.
     */
    void clicca(int slot) { evento(new InventoryClickEvent(giocatore.getOpenInventory(), slot, ClickType.LEFT, giocatore)); }

    /**
     * With a null name the item keeps its default name; Material.AIR with null empties the hand.
     */
    void tieni(Material tipo, String nome) {
        ItemStack oggetto = new ItemStack(tipo);
        if (nome != null) {
            ItemMeta meta = oggetto.getItemMeta();
            meta.setDisplayName(nome);
            oggetto.setItemMeta(meta);
        }
        giocatore.getInventory().setItemInMainHand(oggetto);
    }

    /**
     * Every villager stands at height 64, like the player and the stations.
     */
    Villager villager(double x, double z) { return mondo.spawn(new Location(mondo, x, 64, z), Villager.class); }

    /** Places the stations and hires a villager standing by the lectern, from the contract paper to the bed. */
    Villager assumi(String mansione) {
        leggio.setType(Material.LECTERN);
        cesta.setType(Material.CHEST);
        cestaCibo.setType(Material.CHEST);
        letto.setType(Material.RED_BED);
        // The south block becomes the head, facing south, so clicking it at the end of hiring
        // tests that the plug-in stores the foot.
        letto.getRelative(BlockFace.SOUTH).setType(Material.RED_BED);
        letto.getRelative(BlockFace.SOUTH).setBlockData(new Bed(Material.RED_BED, Bed.Part.HEAD, BlockFace.SOUTH));
        // At (3, 1) the villager is close enough to the lectern at (2, 0) to be picked up when the
        // lectern is clicked.
        Villager v = villager(3, 1);
        tieni(Material.PAPER, "Contratto " + mansione);
        // Sneaking is released before the stations are clicked, and the stations are clicked in
        // the order of hiring: lectern, stock chest, food chest, bed head.
        giocatore.setSneaking(true);
        usa(v);
        giocatore.setSneaking(false);
        for (Block b : new Block[]{leggio, cesta, cestaCibo, letto.getRelative(BlockFace.SOUTH)}) usa(b);
        tieni(Material.AIR, null);
        return v;
    }

    /** Gives the worker the tool through its panel (slot 13). */
    void daiStrumento(Villager v, ItemStack strumento) {
        // The panel must be open first, or the click on slot 13 would not land on this worker's
        // panel.
        usa(v);
        giocatore.getInventory().setItemInMainHand(strumento);
        clicca(13);
    }

    void imposta(Villager v, org.bukkit.NamespacedKey chiave, int valore) {
        v.getPersistentDataContainer().set(chiave, PersistentDataType.INTEGER, valore);
    }

    int leggi(Villager v, org.bukkit.NamespacedKey chiave) {
        // Gives -1 when the key is absent, so a test can tell a missing value from zero.
        return v.getPersistentDataContainer().getOrDefault(chiave, PersistentDataType.INTEGER, -1);
    }

    Inventory inventario(Block b) { return ((Container) b.getState()).getInventory(); }

    /**
     * With no message received yet this asks for index -1 and fails.
     */
    String ultimoMessaggio() { return giocatore.getMessaggi().get(giocatore.getMessaggi().size() - 1); }
}
