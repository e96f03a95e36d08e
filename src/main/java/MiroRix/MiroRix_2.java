/*
 * Turns marked villagers into workers whose whole state lives in each villager's
 * PersistentDataContainer, under keys built once in onEnable, so those keys must be set before the
 * listener or either repeating task reads them. One task runs every 100 ticks and rewrites the
 * name tag from XP level, job and active state. The other runs every 20 ticks and counts down a
 * work timer. When the timer reaches zero, it puts a level-based reward into the container at the
 * stored station coordinates, wears the stored tool, lowers fitness by 10 and restarts the timer.
 * The tool is stored as a Base64 string of a serialized ItemStack, read by getStrumentoSalvato and
 * written by salvaStrumento. The command hands out a guide book, and disegnaOlogrammaArea shows a
 * temporary square outline made of block displays.
 */
package MiroRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class MiroRix_2 extends JavaPlugin {

    /**
     * All keys stay null until onEnable assigns them, and each one is namespaced to this plugin.
     * The string ids passed in onEnable are the tag names stored on villagers, so renaming one
     * makes data already saved under the old name unreachable.
     */
    public NamespacedKey workerKey, mansioneKey, esperienzaKey, strumentoKey, timerKey;
    public NamespacedKey madreX, madreY, madreZ, madreMondo;
    public NamespacedKey areaRaggioX, areaRaggioYMin, areaRaggioYMax, areaRaggioZ;
    public NamespacedKey livelloStrutturaKey, perkLvl5Key, perkLvl10Key, perkLvl15Key;
    public NamespacedKey lettoX, lettoY, lettoZ, nomeBaseKey, stazioneX, stazioneY, stazioneZ, stazioneMondo;
    public NamespacedKey formaFisicaKey, villagerUUIDKey, lettoOccupatoKey, ologrammaCiboKey;
    public NamespacedKey cestaOccupataKey, bloccoMadreLavoratoriKey;

    /**
     * Keyed by UUID, and each value maps block locations to materials; the outer map is final, so
     * callers change its contents instead of replacing it.
     */
    public final HashMap<UUID, HashMap<Location, Material>> bufferBlocchi = new HashMap<>();
    public NamespacedKey ciboX, ciboY, ciboZ;
    public NamespacedKey statoAttivoKey;

    @Override
    public void onEnable() {
        // Inizializzazione chiavi
        workerKey = new NamespacedKey(this, "is_worker");
        mansioneKey = new NamespacedKey(this, "mansione");
        esperienzaKey = new NamespacedKey(this, "lavoratore_esperienza");
        strumentoKey = new NamespacedKey(this, "lavoratore_strumento_base64");
        timerKey = new NamespacedKey(this, "lavoro_timer_secondi");
        nomeBaseKey = new NamespacedKey(this, "nome_base_lavoratore");
        formaFisicaKey = new NamespacedKey(this, "forma_fisica");
        bloccoMadreLavoratoriKey = new NamespacedKey(this, "blocco_madre_lavoratori");
        // Sends /lavoratori to onCommand in this class; getCommand only finds commands declared in
        // the plugin descriptor.
        getCommand("lavoratori").setExecutor(this);
        statoAttivoKey = new NamespacedKey(this, "stato_attivo");
        madreX = new NamespacedKey(this, "madre_x");
        madreY = new NamespacedKey(this, "madre_y");
        madreZ = new NamespacedKey(this, "madre_z");
        madreMondo = new NamespacedKey(this, "madre_mondo");
        areaRaggioX = new NamespacedKey(this, "area_raggio_x");
        areaRaggioYMin = new NamespacedKey(this, "area_raggio_ymin");
        areaRaggioYMax = new NamespacedKey(this, "area_raggio_ymax");
        areaRaggioZ = new NamespacedKey(this, "area_raggio_z");

        livelloStrutturaKey = new NamespacedKey(this, "struttura_livello_espansione");
        perkLvl5Key = new NamespacedKey(this, "perk_livello_5");
        perkLvl10Key = new NamespacedKey(this, "perk_livello_10");
        perkLvl15Key = new NamespacedKey(this, "perk_livello_15");

        lettoX = new NamespacedKey(this, "letto_x");
        lettoY = new NamespacedKey(this, "letto_y");
        lettoZ = new NamespacedKey(this, "letto_z");
        lettoOccupatoKey = new NamespacedKey(this, "letto_occupato");
        ologrammaCiboKey = new NamespacedKey(this, "cibo_ologramma");
        ciboX = new NamespacedKey(this, "ciboX");
        ciboY = new NamespacedKey(this, "ciboY");
        ciboZ = new NamespacedKey(this, "ciboZ");

        stazioneX = new NamespacedKey(this, "stazione_x");
        stazioneY = new NamespacedKey(this, "stazione_y");
        stazioneZ = new NamespacedKey(this, "stazione_z");
        stazioneMondo = new NamespacedKey(this, "stazione_mondo");
        villagerUUIDKey = new NamespacedKey(this, "villager_uuid");

        // Built after every key above is assigned, because it receives this instance, whose public
        // key fields are null before that point.
        VillagerInteractListener listener = new VillagerInteractListener(this);
        getServer().getPluginManager().registerEvents(listener, this);
        listener.avviaMonitoraggioLavoratori();

        getLogger().info("Plugin inizializzato correttamente!");

        // 1. Loop Nomi (ogni 5 secondi)
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // First run 20 ticks after enabling, then every 100 ticks, which is 5 seconds at 20
            // ticks per second. Only villagers with madreX stored as an integer count as workers,
            // so other villagers keep their own names.
            for (World mondo : Bukkit.getWorlds()) {
                for (Villager villager : mondo.getEntitiesByClass(Villager.class)) {
                    if (villager.getPersistentDataContainer().has(madreX, PersistentDataType.INTEGER)) {
                        aggiornaNomeSopraTesta(villager);
                    }
                }
            }
        }, 20L, 100L);

        // 2. Loop Logica Lavoro, Usura Strumento e Forma Fisica (ogni 1 secondo)
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // First run after 40 ticks, then every 20 ticks, so the timer counts roughly in
            // seconds. Starting from 150, the timer takes 150 active runs to reach 0, and the
            // payout happens on the 151st run, which then resets the timer to 150.
            for (World mondo : Bukkit.getWorlds()) {
                for (Villager villager : mondo.getEntitiesByClass(Villager.class)) {
                    // Same worker filter as the name loop, so a villager gets a name tag exactly
                    // when it can work.
                    if (!villager.getPersistentDataContainer().has(madreX, PersistentDataType.INTEGER)) continue;

                    // Work depends on the stored tool copy, not the item shown in the hand, so a
                    // tool that only sits in the hand does not start work.
                    if (haStrumentoValido(villager)) {

                        // Missing fitness reads as 100. Each payout takes off 10 and work needs at
                        // least 20, so a fresh worker completes nine cycles (at 100, 90 … 20),
                        // ends at 10 and then stops.
                        int forma = villager.getPersistentDataContainer().getOrDefault(formaFisicaKey, PersistentDataType.INTEGER, 100);
                        // getTime gives the time of day from 0 to 23999. Only 0 to 11999 counts as
                        // working time, the same window isVillagerAttivo uses, so the name tag and
                        // the actual work stay in agreement.
                        long tempoMondo = villager.getWorld().getTime();

                        // Controllo: Giorno E Forma Fisica >= 20%
                        if (tempoMondo >= 0 && tempoMondo < 12000 && forma >= 20) {
                            // The swing and particles repeat every second while the worker is
                            // active, including the payout tick.
                            villager.swingMainHand();
                            villager.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, villager.getLocation().add(0, 1.5, 0), 10);

                            // A missing timer reads as 150, so a new worker starts with a full
                            // cycle instead of paying out at once.
                            int tempoRimanente = villager.getPersistentDataContainer().getOrDefault(timerKey, PersistentDataType.INTEGER, 150);

                            if (tempoRimanente > 0) {
                                villager.getPersistentDataContainer().set(timerKey, PersistentDataType.INTEGER, tempoRimanente - 1);
                            } else {
                                // --- FINE LAVORO ---
                                gestisciFineCicloEAssegnaDrop(villager);

                                // USURA STRUMENTO IN SURVIVAL
                                ItemStack strumento = getStrumentoSalvato(villager);
                                // Items with no durability, such as arrows and glass bottles, skip
                                // wear entirely. Wear is applied to the stored tool, which is then
                                // shown in the hand and written back with salvaStrumento, because
                                // validity is read from the stored copy, not from the hand.
                                if (strumento != null && strumento.getType() != Material.AIR && strumento.getType().getMaxDurability() > 0) {
                                    Damageable metaDanno = (Damageable) strumento.getItemMeta();

                                    if (metaDanno != null) {
                                        int nuovoDanno = metaDanno.getDamage() + 1;
                                        metaDanno.setDamage(nuovoDanno);
                                        // getItemMeta hands back a copy, so the new damage only
                                        // takes effect once the meta is set back on the stack.
                                        strumento.setItemMeta(metaDanno);

                                        villager.getEquipment().setItemInMainHand(strumento);

                                        // The tool breaks when accumulated damage reaches its
                                        // maximum durability. For example, an iron pickaxe with
                                        // 250 durability breaks on its 250th payout.
                                        if (nuovoDanno >= strumento.getType().getMaxDurability()) {
                                            villager.getEquipment().setItemInMainHand(new ItemStack(Material.AIR));
                                            // Removing the stored tool makes haStrumentoValido
                                            // false, so both work and the active name tag stop
                                            // until a new tool is stored.
                                            salvaStrumento(villager, null);
                                            villager.getWorld().playSound(villager.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
                                            villager.getWorld().spawnParticle(Particle.CRIT, villager.getLocation().add(0, 1, 0), 15, 0.2, 0.2, 0.2, 0.1);
                                        } else {
                                            // The worn copy has to be stored again, because the
                                            // next read in getStrumentoSalvato decodes from the
                                            // stored string and not from the hand.
                                            salvaStrumento(villager, strumento);
                                        }
                                    }
                                }

                                // CONSUMO FORMA FISICA
                                villager.getPersistentDataContainer().set(formaFisicaKey, PersistentDataType.INTEGER, Math.max(0, forma - 10));

                                // Riavvia timer per il prossimo turno
                                villager.getPersistentDataContainer().set(timerKey, PersistentDataType.INTEGER, 150);
                                // The worker panel counts the next drop from the time of this one.
                                villager.getPersistentDataContainer().set(new NamespacedKey(this, "ultimo_drop_timestamp"), PersistentDataType.LONG, System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
        }, 40L, 20L);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the "guida" argument is handled. No arguments or any other argument fall through to
        // false, which makes Bukkit show the command's usage text.
        if (cmd.getName().equalsIgnoreCase("lavoratori")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Questo comando può essere usato solo dai giocatori!");
                return true;
            }

            Player player = (Player) sender;

            if (args.length > 0 && args[0].equalsIgnoreCase("guida")) {
                ItemStack libroGuida = creaLibroGuida();

                // addItem returns the stacks that did not fit. A single book either fits
                // completely or comes back whole, so dropping libroGuida never produces two
                // copies.
                HashMap<Integer, ItemStack> scarto = player.getInventory().addItem(libroGuida);

                if (!scarto.isEmpty()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), libroGuida);
                    player.sendMessage(ChatColor.GOLD + "📖 Inventario pieno! La guida è stata lasciata cadere ai tuoi piedi.");
                } else {
                    player.sendMessage(ChatColor.GREEN + "📖 Ti è stata consegnata la guida logistica!");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The page text quotes the 10% drain and the 20% threshold that the work loop hard-codes, so
     * changing one means changing the other too.
     */
    public ItemStack creaLibroGuida() {
        ItemStack libro = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) libro.getItemMeta();

        // If no meta is available, the book is returned with no title, author or pages.
        if (meta != null) {
            meta.setTitle(ChatColor.GOLD + "Guida ai Lavoratori");
            meta.setAuthor(ChatColor.AQUA + "Sistema Logistico");
            meta.addPage(
                    ChatColor.DARK_BLUE + "" + ChatColor.BOLD + "=== ASSUNZIONE ===\n\n" +
                            ChatColor.BLACK + "1. Piazza un " + ChatColor.DARK_GREEN + "Leggio" + ChatColor.BLACK + " con sotto un blocco di lavoro.\n" +
                            "2. Rinomina un " + ChatColor.BLUE + "Foglio" + ChatColor.BLACK + " nell'incudine col nome dell'operaio.\n" +
                            "3. Fai " + ChatColor.RED + "Shift + Click" + ChatColor.BLACK + " sul Villager col foglio per configurarlo!"
            );
            meta.addPage(
                    ChatColor.DARK_RED + "" + ChatColor.BOLD + "=== STRUMENTI ===\n\n" +
                            ChatColor.BLACK + "I tuoi operai non lavorano a mani nude! Hanno bisogno di attrezzi idonei.\n\n" +
                            "Apri l'interfaccia e inserisci uno strumento nello slot.\n\n" +
                            ChatColor.RED + "" + ChatColor.BOLD + "ATTENZIONE:\n" +
                            ChatColor.DARK_GRAY + "In Survival gli attrezzi subiscono usura reale e si romperanno!"
            );
            meta.addPage(
                    ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "=== FORMA FISICA ===\n\n" +
                            ChatColor.BLACK + "Lavorare stanca! La forma fisica scende del " + ChatColor.RED + "10%" + ChatColor.BLACK + " a ciclo.\n\n" +
                            "Sotto il " + ChatColor.RED + "20%" + ChatColor.BLACK + " l'operaio si fermerà.\n\n" +
                            ChatColor.DARK_BLUE + "Consiglio:\n" + ChatColor.ITALIC + "Usa lo Spyglass (slot 22) nella GUI per vedere l'area coperta."
            );

            libro.setItemMeta(meta);
        }
        return libro;
    }

    /**
     * Controllo rapido se il villager ha un attrezzo configurato.
     */
    public boolean haStrumentoValido(Villager villager) {
        // A stored value that fails to decode also comes back as null here, so it counts as having
        // no tool.
        ItemStack strumento = getStrumentoSalvato(villager);
        return strumento != null && strumento.getType() != Material.AIR;
    }

    public void aggiornaNomeSopraTesta(Villager villager) {
        // XP feeds getLivelloDaXP, so 250 XP shows as "Lvl 3/15".
        int exp = villager.getPersistentDataContainer().getOrDefault(esperienzaKey, PersistentDataType.INTEGER, 0);
        int livello = getLivelloDaXP(exp);
        // A villager with no job stored is labelled "Operaio".
        String mansione = villager.getPersistentDataContainer().getOrDefault(mansioneKey, PersistentDataType.STRING, "Operaio");

        boolean attivo = isVillagerAttivo(villager);
        String stato = attivo ? ChatColor.GREEN + "(Attivo)" : ChatColor.RED + "(Inattivo)";
        String nome = ChatColor.WHITE + "Lvl " + livello + "/15 - " + ChatColor.AQUA + mansione + " " + stato;

        villager.setCustomName(nome);
        villager.setCustomNameVisible(true);
    }

    /**
     * Uses the same tool, daytime and fitness conditions as the work loop but ignores the timer,
     * so the tag can read active in the tick when a cycle pays out.
     */
    private boolean isVillagerAttivo(Villager villager) {
        // Deve avere uno strumento valido
        if (!haStrumentoValido(villager)) {
            return false;
        }

        int forma = villager.getPersistentDataContainer().getOrDefault(formaFisicaKey, PersistentDataType.INTEGER, 100);
        long tempoMondo = villager.getWorld().getTime();

        // Attivo se è giorno (0-12000) E forma >= 20%
        return (tempoMondo >= 0 && tempoMondo < 12000) && (forma >= 20);
    }

    private void gestisciFineCicloEAssegnaDrop(Villager villager) {
        // Station coordinates that were never set read as 0,0,0, and they are looked up in the
        // villager's current world.
        int cx = villager.getPersistentDataContainer().getOrDefault(stazioneX, PersistentDataType.INTEGER, 0);
        int cy = villager.getPersistentDataContainer().getOrDefault(stazioneY, PersistentDataType.INTEGER, 0);
        int cz = villager.getPersistentDataContainer().getOrDefault(stazioneZ, PersistentDataType.INTEGER, 0);

        // DEBUG 1: Verifichiamo che coordinate cerca
        System.out.println("DEBUG: [Villager] " + villager.getName() + " cerca cassa a [" + cx + ", " + cy + ", " + cz + "]");

        Block blocco = villager.getWorld().getBlockAt(cx, cy, cz);

        // Loading the chunk first means getState reads the actual block at the station even when
        // nobody is nearby.
        if (!blocco.getChunk().isLoaded()) {
            blocco.getChunk().load();
        }

        // DEBUG 2: Verifichiamo cosa c'è REALMENTE in quel blocco
        if (blocco.getState() instanceof Container) {
            Container container = (Container) blocco.getState();
            int exp = villager.getPersistentDataContainer().getOrDefault(esperienzaKey, PersistentDataType.INTEGER, 0);
            int livello = getLivelloDaXP(exp);

            // The reward level is worked out before the 10 XP below is added, so the payout that
            // crosses into a new level still pays at the old level.
            ItemStack premio = scegliereDropPerLivello(villager, livello);

            // DEBUG 3: Verifichiamo cosa sta provando a dare
            if (premio != null && premio.getType() != Material.AIR) {
                // Anything addItem could not place is reported back in this map; an empty map
                // means everything went into the container.
                HashMap<Integer, ItemStack> avanzati = container.getInventory().addItem(premio);

                if (avanzati.isEmpty()) {
                    System.out.println("DEBUG: [Successo] Oggetto " + premio.getType() + " aggiunto alla cassa.");
                } else {
                    System.out.println("DEBUG: [Fallito] Cassa piena! Drop a terra.");
                    villager.getWorld().dropItemNaturally(blocco.getLocation(), premio);
                }
            } else {
                System.out.println("DEBUG: [Errore] Il metodo scegliereDropPerLivello ha restituito NULL o AIR.");
            }
        } else {
            System.out.println("DEBUG: [Errore] Il blocco a [" + cx + ", " + cy + ", " + cz + "] NON è un contenitore. È: " + blocco.getType());
        }

        // XP rises by 10 on every payout, whether or not a container or item was found. At 100 XP
        // per level, that means a level every 10 cycles, with level 15 reached at 1400 XP after
        // 140 cycles.
        villager.getPersistentDataContainer().set(esperienzaKey, PersistentDataType.INTEGER,
                villager.getPersistentDataContainer().getOrDefault(esperienzaKey, PersistentDataType.INTEGER, 0) + 10);
    }

    private ItemStack scegliereDropPerLivello(Villager villager, int livello) {
        // Jobs are matched exactly and case-sensitively in the pool switches, and any unknown job
        // falls back to a dirt-only pool.
        String mansione = villager.getPersistentDataContainer().getOrDefault(mansioneKey, PersistentDataType.STRING, "Nessuna");

        // AVANZATO (Livello 10+)
        if (livello >= 10) {
            // From level 10 the advanced branch decides everything. For Minatore it fills the
            // container directly and returns AIR, which the caller then logs as an empty result.
            return getDropAvanzato(villager, mansione);
        }

        // INTERMEDIO (Livello 5-9)
        if (livello >= 5) {
            Material[] pool = getPoolIntermedio(mansione);
            Material mat = pool[random.nextInt(pool.length)];
            // Intermediate tier: an evenly chosen pool entry with a count of 1 to 3, because
            // nextInt(3) gives 0 to 2.
            return new ItemStack(mat, random.nextInt(3) + 1);
        }

        // BASE (Livello 1-4)
        Material[] pool = getPoolBase(mansione);
        Material mat = pool[random.nextInt(pool.length)];
        // Base tier: count of 1 or 2.
        return new ItemStack(mat, random.nextInt(2) + 1);
    }

    public int getLivelloDaXP(int xp) {
        // Integer division drops the remainder, so 0 to 99 XP gives level 1 and 950 XP gives level
        // 10. Anything from 1400 up is capped at 15. Division rounds toward zero, so -50 gives 1
        // and -150 gives 0.
        int livello = (xp / 100) + 1;
        return Math.min(livello, 15);
    }

    /**
     * One generator is shared by every roll, and both scheduler tasks run on the main server
     * thread.
     */
    private final Random random = new Random();

    // --- POOL DEGLI OGGETTI ---

    private Material[] getPoolBase(String mansione) {
        // A Java string switch compares with equals, so "minatore" in lowercase falls to the
        // default dirt pool, unlike the case-insensitive matching in getStrumentoPerMansione.
        switch (mansione) {
            case "Pescatore":
                return new Material[]{Material.COD, Material.SALMON, Material.PUFFERFISH, Material.ROTTEN_FLESH, Material.LEATHER_BOOTS, Material.LILY_PAD, Material.BOWL};
            case "Minatore":
                return new Material[]{Material.COBBLESTONE, Material.GRAVEL, Material.FLINT, Material.DEEPSLATE, Material.DIORITE, Material.GRANITE, Material.ANDESITE, Material.COAL};
            case "Agricoltore":
                return new Material[]{Material.POTATO, Material.CARROT, Material.WHEAT_SEEDS, Material.POISONOUS_POTATO, Material.BEETROOT_SEEDS, Material.MELON_SEEDS, Material.PUMPKIN_SEEDS, Material.CACTUS, Material.SHORT_GRASS};
            case "Cacciatore":
                return new Material[]{Material.BEEF, Material.MUTTON, Material.PORKCHOP, Material.CHICKEN};
            case "Chierico":
                return new Material[]{Material.GLASS_BOTTLE, Material.REDSTONE, Material.GLOWSTONE_DUST, Material.SPIDER_EYE, Material.SUGAR};
            default:
                return new Material[]{Material.DIRT};
        }
    }

    private Material[] getPoolIntermedio(String mansione) {
        // Same job matching and dirt fallback as getPoolBase, with each pool entry equally likely.
        switch (mansione) {
            case "Pescatore":
                return new Material[]{Material.BOW, Material.FISHING_ROD, Material.SADDLE, Material.NAUTILUS_SHELL};
            case "Minatore":
                return new Material[]{Material.RAW_IRON, Material.RAW_COPPER, Material.RAW_GOLD, Material.LAPIS_LAZULI};
            case "Agricoltore":
                return new Material[]{Material.BAKED_POTATO, Material.SUGAR_CANE, Material.BEETROOT, Material.MELON_SLICE, Material.PUMPKIN, Material.WHEAT, Material.HAY_BLOCK, Material.ROSE_BUSH, Material.LILAC, Material.PEONY, Material.SUNFLOWER};
            case "Cacciatore":
                return new Material[]{Material.LEATHER, Material.FEATHER, Material.RABBIT_HIDE, Material.WHITE_WOOL, Material.COOKED_BEEF, Material.COOKED_CHICKEN};
            case "Chierico":
                return new Material[]{Material.MAGMA_CREAM, Material.BLAZE_POWDER, Material.GHAST_TEAR, Material.NETHER_WART, Material.PHANTOM_MEMBRANE, Material.FERMENTED_SPIDER_EYE};
            default:
                return new Material[]{Material.DIRT};
        }
    }

    private ItemStack getDropAvanzato(Villager villager, String mansione) {

        // --- FORTUNA (LUCK) ---
        double bonus = 0.0; // 0% di bonus extra

        // The luck bonus comes from the block directly under the worker's lectern, as the
        // headquarters panel shows it. Only gold, diamond and emerald blocks count, and an unset
        // lectern reads as 0,0,0.
        int sx = villager.getPersistentDataContainer().getOrDefault(madreX, PersistentDataType.INTEGER, 0);
        int sy = villager.getPersistentDataContainer().getOrDefault(madreY, PersistentDataType.INTEGER, 0);
        int sz = villager.getPersistentDataContainer().getOrDefault(madreZ, PersistentDataType.INTEGER, 0);
        // The block checked is the one directly below the stored madre coordinates.
        Block bloccoSotto = villager.getWorld().getBlockAt(sx, sy - 1, sz);
        Material tipoBlocco = bloccoSotto.getType();

        // The three checks exclude each other because a block has only one type, so the bonus ends
        // up as exactly 0, 0.1, 0.2 or 0.3.
        if (tipoBlocco == Material.GOLD_BLOCK) bonus = 0.1; // +10%
        if (tipoBlocco == Material.DIAMOND_BLOCK) bonus = 0.2; // +20%
        if (tipoBlocco == Material.EMERALD_BLOCK) bonus = 0.3; // +30%

        // --- RECUPERO CASSA ---
        int cx = villager.getPersistentDataContainer().getOrDefault(stazioneX, PersistentDataType.INTEGER, 0);
        int cy = villager.getPersistentDataContainer().getOrDefault(stazioneY, PersistentDataType.INTEGER, 0);
        int cz = villager.getPersistentDataContainer().getOrDefault(stazioneZ, PersistentDataType.INTEGER, 0);
        // The bonus changes only the Minatore rolls. The other jobs below never read it.
        Block bloccoCassa = villager.getWorld().getBlockAt(cx, cy, cz);

        // --- MINATORE ---
        if (mansione.equals("Minatore")) {
            // Each roll below is independent, and subtracting the bonus raises the chance by that
            // amount. With a diamond block (0.2), diamond goes from 13% to 33%, netherite from 2%
            // to 22% and the iron group from 60% to 80%. Cobblestone always comes as 8 to 23 and
            // coal as 2 to 5.
            if (bloccoCassa.getState() instanceof Container) {
                Inventory inv = ((Container) bloccoCassa.getState()).getInventory();

                // 1. BASE
                inv.addItem(new ItemStack(Material.COBBLESTONE, random.nextInt(16) + 8));
                inv.addItem(new ItemStack(Material.COAL, random.nextInt(4) + 2));

                // 2. FERRO / ORO / LAPISLAZULI (Probabilità Base 60%)
                if ((random.nextDouble() - bonus) < 0.60) {
                    // A single roll decides iron, gold and lapis together, so all three come or
                    // none do.
                    inv.addItem(new ItemStack(Material.RAW_IRON, random.nextInt(3) + 1));
                    inv.addItem(new ItemStack(Material.RAW_GOLD, random.nextInt(3) + 1));
                    inv.addItem(new ItemStack(Material.LAPIS_LAZULI, random.nextInt(4) + 2));
                }

                // 3. QUARZO / RAME (Probabilità Base 40%)
                if ((random.nextDouble() - bonus) < 0.40) {
                    // Quartz comes as 8 to 16 and copper as 4 to 8, again decided by one shared
                    // roll.
                    inv.addItem(new ItemStack(Material.QUARTZ, random.nextInt(9) + 8));
                    inv.addItem(new ItemStack(Material.COPPER_INGOT, random.nextInt(5) + 4));
                }

                // 4. EMERALDO (Probabilità Base 25%)
                if ((random.nextDouble() - bonus) < 0.25) {
                    inv.addItem(new ItemStack(Material.EMERALD, random.nextInt(2) + 1));
                }

                // 5. AMETISTA (Probabilità Base 20%)
                if ((random.nextDouble() - bonus) < 0.20) {
                    inv.addItem(new ItemStack(Material.AMETHYST_SHARD, random.nextInt(4) + 2));
                }

                // 6. DIAMANTE (Probabilità Base 13%)
                if ((random.nextDouble() - bonus) < 0.13) {
                    inv.addItem(new ItemStack(Material.DIAMOND, random.nextInt(2) + 1));
                }

                // 7. NETHERITE (Probabilità Base 2%)
                if ((random.nextDouble() - bonus) < 0.02) {
                    inv.addItem(new ItemStack(Material.NETHERITE_SCRAP, 1));
                }
            }
            return new ItemStack(Material.AIR);
        }

        // --- AGRICOLTORE ---
        if (mansione.equals("Agricoltore")) {
            // The thresholds stack: below 0.10 gives a golden apple (10%), below 0.30 a golden
            // carrot (20%), below 0.75 honey (45%), and the remaining 25% gives nothing.
            double prob = random.nextDouble();
            if (prob < 0.10) return new ItemStack(Material.GOLDEN_APPLE, 1);
            if (prob < 0.30) return new ItemStack(Material.GOLDEN_CARROT, 1);
            if (prob < 0.75) return new ItemStack(Material.HONEY_BOTTLE, 1);
            return new ItemStack(Material.AIR);
        }

        // --- CACCIATORE ---
        if (mansione.equals("Cacciatore")) {
            // The split is 10% head, 20% cooked rabbit (2 to 4), 30% leather (5 to 9) and 40%
            // arrows (8 to 23). Every roll yields something.
            double prob = random.nextDouble();
            if (prob < 0.10) return new ItemStack(Material.ZOMBIE_HEAD, 1);
            if (prob < 0.30) return new ItemStack(Material.COOKED_RABBIT, random.nextInt(3) + 2);
            if (prob < 0.60) return new ItemStack(Material.LEATHER, random.nextInt(5) + 5);
            return new ItemStack(Material.ARROW, random.nextInt(16) + 8);
        }

        // --- PESCATORE ---
        if (mansione.equals("Pescatore")) {
            // Always a single enchanted book, with the enchantment and level picked independently.
            ItemStack libro = new ItemStack(Material.ENCHANTED_BOOK);
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) libro.getItemMeta();

            if (meta != null) {
                Enchantment[] buoni = {
                        Enchantment.LURE,
                        Enchantment.LUCK_OF_THE_SEA,
                        Enchantment.MENDING
                };

                // Scegliamo un incantesimo casuale dalla lista
                Enchantment enc = buoni[random.nextInt(buoni.length)];

                // Scegliamo un livello casuale compreso tra il livello 1 e il massimo consentito dall'incantesimo
                int lvl = random.nextInt(enc.getMaxLevel()) + 1;

                // Passing true skips the level limit check when the enchantment is stored on the
                // book.
                meta.addStoredEnchant(enc, lvl, true);
                libro.setItemMeta(meta);
            }
            return libro;
        }

        // Any job not matched above gets nothing at the advanced tier.
        return new ItemStack(Material.AIR);
    }

    public ItemStack getStrumentoSalvato(Villager villager) {
        // Checking for the key first avoids decoding when no tool was ever stored.
        if (!villager.getPersistentDataContainer().has(strumentoKey, PersistentDataType.STRING)) return null;
        String base64 = villager.getPersistentDataContainer().get(strumentoKey, PersistentDataType.STRING);
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(base64));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            // Each call decodes a fresh ItemStack, so changes to it only last if they are passed
            // to salvaStrumento.
            ItemStack item = (ItemStack) dataInput.readObject();
            dataInput.close();
            return item;
        } catch (Exception e) {
            // Any failure, whether bad Base64 or a stream that does not hold an ItemStack, is
            // reported as null, the same as having no tool.
            return null;
        }
    }

    public void salvaStrumento(Villager villager, ItemStack item) {
        // Passing null is how a broken or removed tool gets cleared.
        if (item == null) {
            villager.getPersistentDataContainer().remove(strumentoKey);
            return;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            dataOutput.writeObject(item);
            // Closing before toByteArray pushes any buffered object data into outputStream, which
            // would otherwise leave an incomplete encoding.
            dataOutput.close();
            String base64 = Base64.getEncoder().encodeToString(outputStream.toByteArray());
            villager.getPersistentDataContainer().set(strumentoKey, PersistentDataType.STRING, base64);
        } catch (Exception e) {
            // If serializing fails, the previously stored string stays untouched.
            e.printStackTrace();
        }
    }

    public void assegnaMansione(Villager villager, String mansione) {
        // Stores the job string exactly as given, and the drop pools later match it
        // case-sensitively.
        villager.getPersistentDataContainer().set(mansioneKey, PersistentDataType.STRING, mansione);

        villager.setVillagerType(Villager.Type.PLAINS);
        // This resets the villager's own trading experience, not the esperienzaKey value used for
        // worker levels.
        villager.setVillagerExperience(0);

        switch (mansione) {
            case "Minatore": villager.setProfession(Villager.Profession.MASON); break;
            case "Agricoltore": villager.setProfession(Villager.Profession.FARMER); break;
            case "Cacciatore": villager.setProfession(Villager.Profession.FLETCHER); break;
            case "Chierico": villager.setProfession(Villager.Profession.CLERIC); break;
            // Pescatore and any other unmatched job get the NONE profession.
            default: villager.setProfession(Villager.Profession.NONE); break;
        }

        // Only the hand is equipped here. The stored copy that the work loop checks is written
        // separately through salvaStrumento.
        Material strumento = getStrumentoPerMansione(mansione);
        if (villager.getEquipment() != null) {
            ItemStack item = new ItemStack(strumento);
            villager.getEquipment().setItemInMainHand(item);
            // A drop chance of 0 means the given tool is not dropped when the villager dies.
            villager.getEquipment().setItemInMainHandDropChance(0f);
        }

        villager.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, villager.getLocation().add(0, 1, 0), 5);
    }

    public Material getStrumentoPerMansione(String mansione) {
        // Jobs are compared case-insensitively, and anything unmatched, Pescatore included, gets a
        // fishing rod.
        if (mansione.equalsIgnoreCase("Minatore")) return Material.IRON_PICKAXE;
        if (mansione.equalsIgnoreCase("Agricoltore")) return Material.IRON_HOE;
        if (mansione.equalsIgnoreCase("Allevatore")) return Material.SHEARS;
        if (mansione.equalsIgnoreCase("Chierico")) return Material.GLASS_BOTTLE;
        if (mansione.equalsIgnoreCase("Cacciatore")) return Material.ARROW;
        return Material.FISHING_ROD;
    }

    public void disegnaOlogrammaArea(Location centro, int rX, int rZ, Player p) {
        List<Entity> ologrammi = new ArrayList<>();
        for (int x = -rX; x <= rX; x++) {
            for (int z = -rZ; z <= rZ; z++) {
                // Only the perimeter cells are drawn. For rX=2 and rZ=1, the 5×3 grid has 15
                // cells, minus the 3×1 interior, giving 12 displays. With rX or rZ equal to 0,
                // every cell on that axis counts as an edge.
                if (Math.abs(x) == rX || Math.abs(z) == rZ) {
                    Location loc = centro.clone().add(x, 0, z);
                    // Each display sits at centro's height, offset by whole blocks.
                    BlockDisplay display = (BlockDisplay) loc.getWorld().spawnEntity(loc, EntityType.BLOCK_DISPLAY);
                    display.setBlock(Material.BLUE_STAINED_GLASS.createBlockData());
                    display.setDisplayWidth(1.0f);
                    display.setDisplayHeight(1.0f);
                    ologrammi.add(display);
                }
            }
        }
        // Removal runs 200 ticks (10 seconds) later, and isValid skips displays that have already
        // been removed or unloaded.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            for (Entity e : ologrammi) {
                if (e != null && e.isValid()) e.remove();
            }
            p.sendMessage(ChatColor.YELLOW + "La proiezione dell'area è terminata.");
        }, 200L);
    }
}
