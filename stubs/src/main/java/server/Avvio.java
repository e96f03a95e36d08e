// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.TileState;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start: the stand-in server loads the plug-in jar given as argument, with one flat world and one
 * player at 0 64 0, and plays the player's actions read one a line from standard input (see README).
 */
public class Avvio {
    private final Server server = new Server();
    private final World mondo = server.getWorlds().get(0);
    private final Player giocatore;
    private final List<Villager> villager = new ArrayList<>();
    private JavaPlugin plugin;
    private int messaggiLetti;
    private InventoryView vistaMostrata;
    private String[] slotMostrati;

    private Avvio() {
        server.stampaLog = true;
        mondo.setTime(1000);
        giocatore = mondo.spawn(new Location(mondo, 0, 64, 0), Player.class);
    }

    public static void main(String[] args) throws Exception {
        Avvio avvio = new Avvio();
        avvio.plugin = avvio.server.caricaPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String riga; (riga = in.readLine()) != null; ) {
            riga = riga.trim();
            if (riga.isEmpty() || riga.startsWith("#")) continue;
            System.out.println("> " + riga);
            try {
                avvio.esegui(riga.split("\\s+"), riga);
            } catch (RuntimeException e) {
                System.out.println("Azione non valida (" + e.getMessage() + "): " + riga);
            }
            avvio.mostraNovita();
        }
    }

    private void esegui(String[] p, String riga) {
        switch (p[0]) {
            case "place" -> {
                Block b = blocco(p, 1);
                Material m = Material.valueOf(p[4]);
                b.setType(m);
                if (b.getBlockData() instanceof Bed) {
                    b.getRelative(BlockFace.SOUTH).setType(m);
                    b.getRelative(BlockFace.SOUTH).setBlockData(new Bed(m, Bed.Part.HEAD, BlockFace.SOUTH));
                }
            }
            case "break" -> {
                Block b = blocco(p, 1);
                // An uncancelled break only sets the block to air: nothing drops, and the event's
                // drop setting is not read, as it would be on the server.
                if (!server.getPluginManager().callEvent(new BlockBreakEvent(b, giocatore)).isCancelled()) b.setType(Material.AIR);
            }
            case "villager" -> {
                villager.add(mondo.spawn(new Location(mondo, Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])), Villager.class));
                System.out.println("v" + villager.size());
            }
            case "hold" -> {
                ItemStack oggetto = oggetto(p, 1);
                if (p.length > 3) {
                    ItemMeta meta = oggetto.getItemMeta();
                    meta.setDisplayName(riga.split("\\s+", 4)[3]);
                    oggetto.setItemMeta(meta);
                }
                giocatore.getInventory().setItemInMainHand(oggetto);
            }
            case "put" -> ((Container) blocco(p, 1).getState()).getInventory().addItem(oggetto(p, 4));
            case "give" -> giocatore.getInventory().addItem(oggetto(p, 1));
            case "sneak" -> giocatore.setSneaking(p[1].equals("on"));
            case "use" -> {
                // The event is fired once, for the main hand, whereas the server can fire a second
                // one for the off hand.
                if (p[1].startsWith("v")) server.getPluginManager().callEvent(new PlayerInteractEntityEvent(giocatore, villager(p[1]), EquipmentSlot.HAND));
                else server.getPluginManager().callEvent(new PlayerInteractEvent(giocatore, Action.RIGHT_CLICK_BLOCK, blocco(p, 1), EquipmentSlot.HAND));
            }
            // Only the event is fired: no item is moved afterwards, cancelled or not, while the
            // server carries out an uncancelled click.
            case "click" -> server.getPluginManager().callEvent(new InventoryClickEvent(giocatore.getOpenInventory(),
                    Integer.parseInt(p[1]), p.length > 2 && p[2].equals("right") ? ClickType.RIGHT : ClickType.LEFT, giocatore));
            case "close" -> giocatore.closeInventory();
            case "cmd" -> server.dispatchCommand(giocatore, riga.split("\\s+", 2)[1]);
            case "console" -> server.dispatchCommand(server.getConsoleSender(), riga.split("\\s+", 2)[1]);
            case "time" -> mondo.setTime(Long.parseLong(p[1]));
            case "wait" -> server.avanza(Long.parseLong(p[1]));
            case "data" -> {
                NamespacedKey chiave = new NamespacedKey(plugin, p[2]);
                String valore = riga.split("\\s+", 4)[3];
                if (valore.matches("-?\\d+")) villager(p[1]).getPersistentDataContainer().set(chiave, PersistentDataType.INTEGER, Integer.parseInt(valore));
                else villager(p[1]).getPersistentDataContainer().set(chiave, PersistentDataType.STRING, valore);
            }
            case "show" -> mostra(p, riga);
            default -> throw new IllegalArgumentException("azione sconosciuta");
        }
    }

    private void mostra(String[] p, String riga) {
        if (p[1].equals("me")) {
            mostraInventario("Inventario", giocatore.getInventory());
        } else if (p[1].equals("world")) {
            for (Entity e : mondo.getEntities())
                System.out.println("  " + e.getClass().getSimpleName() + " " + testo(e.getName()) + " a " + e.getLocation());
        } else if (p[1].startsWith("v")) {
            Villager v = villager(p[1]);
            System.out.println("  " + p[1] + ": " + testo(v.getName()) + " a " + v.getLocation() + ", " + v.getProfession()
                    + ", in mano " + descrivi(v.getEquipment().getItemInMainHand()) + (v.isValid() ? "" : " (rimosso)"));
            System.out.println("  dati " + v.getPersistentDataContainer());
        } else {
            Block b = blocco(p, 1);
            BlockState stato = b.getState();
            System.out.println("  " + b.getType() + (stato instanceof TileState ? " dati " + ((TileState) stato).getPersistentDataContainer() : ""));
            if (stato instanceof Container) mostraInventario("Contenuto", ((Container) stato).getInventory());
        }
    }

    /** What the player was shown since the last action: new chat messages, a newly opened inventory and its slots that changed since. */
    private void mostraNovita() {
        List<String> messaggi = giocatore.getMessaggi();
        for (; messaggiLetti < messaggi.size(); messaggiLetti++) System.out.println("» " + testo(messaggi.get(messaggiLetti)));
        InventoryView vista = giocatore.getOpenInventory();
        if (vista.getTopInventory() != giocatore.getInventory()) {
            ItemStack[] contenuto = vista.getTopInventory().getContents();
            if (vista != vistaMostrata) {
                System.out.println("[" + testo(vista.getTitle()).trim() + "]");
                slotMostrati = new String[contenuto.length];
            }
            for (int i = 0; i < contenuto.length; i++) {
                String descrizione = contenuto[i] == null ? null : descrivi(contenuto[i]);
                if (!Objects.equals(descrizione, slotMostrati[i])) System.out.println("  " + i + ": " + (descrizione == null ? "vuoto" : descrizione));
                slotMostrati[i] = descrizione;
            }
        }
        vistaMostrata = vista;
    }

    private void mostraInventario(String titolo, Inventory inventario) {
        System.out.println("[" + testo(titolo).trim() + "]");
        ItemStack[] contenuto = inventario.getContents();
        for (int i = 0; i < contenuto.length; i++) if (contenuto[i] != null) System.out.println("  " + i + ": " + descrivi(contenuto[i]));
    }

    private static String descrivi(ItemStack o) {
        StringBuilder s = new StringBuilder(o.getType() + " x" + o.getAmount());
        if (!o.hasItemMeta()) return s.toString();
        ItemMeta meta = o.getItemMeta();
        if (meta.hasDisplayName()) s.append(" \"").append(testo(meta.getDisplayName())).append('"');
        if (meta.hasLore()) s.append(" ").append(testo(String.join(" | ", meta.getLore())));
        if (((Damageable) meta).getDamage() != 0) s.append(" danno ").append(((Damageable) meta).getDamage());
        return s.toString();
    }

    private static String testo(String s) { return ChatColor.stripColor(s); }

    private Villager villager(String nome) { return villager.get(Integer.parseInt(nome.substring(1)) - 1); }

    /** MATERIAL [N] at p[i]: N of the item, 1 when not given. */
    private static ItemStack oggetto(String[] p, int i) {
        return new ItemStack(Material.valueOf(p[i]), p.length > i + 1 ? Integer.parseInt(p[i + 1]) : 1);
    }

    private Block blocco(String[] p, int i) {
        int[] c = Arrays.stream(p, i, i + 3).mapToInt(Integer::parseInt).toArray();
        return mondo.getBlockAt(c[0], c[1], c[2]);
    }
}
