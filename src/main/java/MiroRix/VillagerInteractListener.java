/*
 * Turns villagers into tracked workers through Bukkit events, two chest-style panels and a
 * repeating monitor. Hiring is a click chain: a contract paper on a villager records the job, then
 * lectern, stock chest, food chest and bed clicks pass the same villager through mappaConfigMadre,
 * mappaConfigCesta, mappaConfigCibo and mappaConfigLetto. Each step writes coordinates into the
 * villager's persistent data, and the last one sets workerKey. These player-keyed maps carry state
 * between events, while blocks keep occupancy flags in their own tile data. Panels are recognised
 * only by title, and avviaMonitoraggioLavoratori must be called once to start feeding and alarms.
 */
package MiroRix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps in-progress hiring and panel state in memory maps, so that state is lost on restart, while
 * anything written to villager or block persistent data stays.
 */
public class VillagerInteractListener implements Listener {

    /**
     * Source of the shared persistent-data keys (madreX, ciboX, formaFisicaKey and others) and of
     * helpers such as getStrumentoSalvato, getLivelloDaXP and disegnaOlogrammaArea used
     * throughout.
     */
    private final MiroRix_2 plugin;
    /**
     * Boolean flag in a stock chest's tile data. Hiring step 3 sets it and refuses a chest that
     * already has it; liberaPostazioneDaVillager clears it, and so does breaking a chest that
     * carries a food hologram.
     */
    private final NamespacedKey cestaOccupataKey;
    /**
     * Boolean flag on one half of a bed; hiring step 4 refuses a bed that already has it, and
     * firing the worker clears it.
     */
    private final NamespacedKey lettoOccupatoKey;
    /**
     * String on the lectern listing registered worker UUIDs separated by commas, for example
     * "uuidA,uuidB"; appended in step 2, filtered in liberaPostazioneDaVillager and split to build
     * the headquarters panel.
     */
    private final NamespacedKey bloccoMadreLavoratoriKey;
    /**
     * Block type that acts as the headquarters; step 1, step 2 and the plain-click panel opening
     * all compare against it, and its state is cast to TileState to hold the worker list.
     */
    private final Material TIPO_BLOCCO_MADRE = Material.LECTERN;


    // IDENTIFICATIVI GUI
    private final String titoloGUI = "   " + ChatColor.DARK_AQUA + "Pannello Gestione Lavoratore";
    /**
     * Panels are identified only by these exact strings, with spaces and colour codes included.
     * The worker panel's refresh task also stops as soon as the open view's title differs from
     * titoloGUI.
     */
    private final String titoloGUIMadre = "  " + ChatColor.DARK_BLUE + "Quartier Generale Logistico";
    /**
     * onInventoryClick matches this title by substring, so clicks here are handled there as well
     * as by the exact match in onGuiClick.
     */
    private final String titoloGUIPerks = "   " + ChatColor.DARK_PURPLE + "Albero delle Abilità (Perks)";

    private final Set<Villager> tuttiIVillagerAssunti = new HashSet<>();
    /**
     * Player UUID mapped to the villager waiting for lectern confirmation. Filled by a sneaking
     * contract click on a villager or by step 1, and consumed by step 2.
     */
    private final HashMap<UUID, Villager> mappaConfigMadre = new HashMap<>();
    /**
     * Villager waiting for a stock chest (step 3); filled by step 2.
     */
    private final HashMap<UUID, Villager> mappaConfigCesta = new HashMap<>();
    /**
     * Villager waiting for a bed (step 4); filled by step 3.5, and its removal in step 4 is what
     * completes the hire.
     */
    private final HashMap<UUID, Villager> mappaConfigLetto = new HashMap<>();
    /**
     * Job name taken from the contract paper, held per player until step 4 passes it to
     * plugin.assegnaMansione; a later contract click overwrites it.
     */
    private final HashMap<UUID, String> mappaMansioniInCorso = new HashMap<>();
    /**
     * For each player, the headquarters slot (12, 13 or 14) mapped to the worker UUID shown there;
     * replaced with an empty map each time the panel opens, so slots from an earlier panel are not
     * reused.
     */
    private final HashMap<UUID, HashMap<Integer, UUID>> slotLavoratoriMappa = new HashMap<>();
    /**
     * Villager waiting for a food chest (step 3.5); filled by step 3.
     */
    private final HashMap<UUID, Villager> mappaConfigCibo = new HashMap<>();
    private final Map<UUID, Villager> villagerInFaseModificaPerk = new HashMap<>();
    /**
     * Lectern whose headquarters panel the player last opened; the click handlers read the upgrade
     * level and the projection centre from it.
     */
    private final HashMap<UUID, Block> leggioInFaseUpgrade = new HashMap<>();
    /**
     * Villager whose worker panel the player last opened; onGuiClick uses it for tool, firing and
     * perk clicks.
     */
    private final HashMap<UUID, Villager> lavoratoreSelezionatoPerPerk = new HashMap<>();
    private final HashMap<UUID, HashMap<Location, Material>> bufferBlocchi = new HashMap<>();

    /**
     * Writes the strength value as given, without clamping; readers in this class treat a missing
     * value as 100 and anything under 20 as exhausted.
     */
    public void settaFormaFisica(Villager v, int valore) {
        v.getPersistentDataContainer().set(plugin.formaFisicaKey, PersistentDataType.INTEGER, valore);
    }

    /**
     * Holds at most one live refresh task per player. apriInterfacciaLavoratore cancels the
     * previous one before storing a new one, and the task removes its own entry when the panel
     * closes.
     */
    private final HashMap<UUID, BukkitTask> taskTimerGUI = new HashMap<>();

    /**
     * Key names are stored in world data under the plugin's namespace, so renaming these strings
     * leaves existing chests, beds and lecterns with flags this code no longer reads.
     */
    public VillagerInteractListener(MiroRix_2 plugin) {
        this.plugin = plugin;
        this.cestaOccupataKey = new NamespacedKey(plugin, "cesta_assegnata_a_qualcuno");
        this.lettoOccupatoKey = new NamespacedKey(plugin, "letto_assigned_a_qualcuno");
        this.bloccoMadreLavoratoriKey = new NamespacedKey(plugin, "madre_lavoratori_iscritti");
    }

    // =======================================================================
    // GESTIONE INTERAZIONE: ASSUNZIONE VILLAGER E APERTURA SCHEDE
    // =======================================================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onVillagerInteract(PlayerInteractEntityEvent event) {
        // Runs at highest priority, so its cancel decision comes after lower-priority listeners.
        // There are two outcomes: a contract paper starts a hire, and a right-click on an existing
        // worker opens its panel.
        if (!(event.getRightClicked() instanceof Villager)) return;

        // The event fires once per hand; dropping the off-hand pass makes the contract logic run
        // once per click.
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }

        Player player = event.getPlayer();
        Villager villager = (Villager) event.getRightClicked();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // A villager counts as hired only while workerKey is present; step 4 sets it and firing
        // removes it.
        boolean isWorker = villager.getPersistentDataContainer().has(plugin.workerKey, PersistentDataType.BOOLEAN);

        if (itemInHand != null && itemInHand.getType() == Material.PAPER) {
            ItemMeta meta = itemInHand.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                // Colour codes are stripped and the name is lower-cased and trimmed, so coloured
                // or capitalised names match the same keywords.
                String nomeCarta = org.bukkit.ChatColor.stripColor(meta.getDisplayName()).toLowerCase().trim();

                if (nomeCarta.contains("contratto")) {
                    event.setCancelled(true); // Blocca l'interazione standard del villager

                    // Already hired villagers are refused, but the event is still cancelled, so
                    // the trade window does not open.
                    if (isWorker) {
                        player.sendMessage(ChatColor.RED + "❌ Sotto contratto!");
                        return;
                    }

                    // The first keyword in this order wins, and Pescatore is the fallback. A paper
                    // named "Contratto Minatore" gives Minatore, "Contratto" alone gives
                    // Pescatore, and a name with both minatore and cacciatore gives Minatore.
                    String mRilevata = "Pescatore";
                    if (nomeCarta.contains("minatore")) mRilevata = "Minatore";
                    else if (nomeCarta.contains("agricoltore")) mRilevata = "Agricoltore";
                    else if (nomeCarta.contains("allevatore")) mRilevata = "Allevatore";
                    else if (nomeCarta.contains("armaiolo")) mRilevata = "Armaiolo";
                    else if (nomeCarta.contains("chierico")) mRilevata = "Chierico";
                    else if (nomeCarta.contains("cacciatore")) mRilevata = "Cacciatore";

                    UUID pId = player.getUniqueId();
                    // Stored even without sneaking, so a plain contract click only picks the job;
                    // the villager is then chosen by the sneaking lectern click in step 1.
                    mappaMansioniInCorso.put(pId, mRilevata);

                    // Sneaking picks this exact villager and skips step 1. With mappaConfigMadre
                    // filled, a sneaking contract click on the lectern does nothing. The next
                    // lectern click made without sneaking or without a named paper runs step 2.
                    if (player.isSneaking()) {
                        mappaConfigMadre.put(pId, villager);
                        player.sendMessage("Debug: Mappa configurazione aggiornata!"); // Messaggio di controllo
                        player.sendMessage(ChatColor.YELLOW + "Step 1: Click destro sul tuo Leggio Aziendale.");
                    }
                    // A contract click always returns here, so a contract never opens the worker
                    // panel.
                    return;
                }
            }
        }

        // Reached for workers when the hand holds anything other than a named contract paper,
        // including paper with no name.
        if (isWorker) {
            event.setCancelled(true);
            // Apre l'interfaccia di gestione del lavoratore
            apriInterfacciaLavoratore(player, villager);
        }
    }

        /**
         * Handles only blocks whose tile data carries a food-hologram UUID. The armor stand with
         * that UUID is removed when Bukkit can find it, then the stock-chest flag is removed from
         * the same state snapshot.
         */
        @EventHandler
        public void onCestaBreak (BlockBreakEvent event){
            Block blocco = event.getBlock();
            if (blocco.getState() instanceof TileState) {
                TileState ts = (TileState) blocco.getState();
                if (ts.getPersistentDataContainer().has(plugin.ologrammaCiboKey, PersistentDataType.STRING)) {
                    // 1. Rimuoviamo l'ologramma
                    String uuidString = ts.getPersistentDataContainer().get(plugin.ologrammaCiboKey, PersistentDataType.STRING);
                    UUID uuid = UUID.fromString(uuidString);
                    Entity entity = Bukkit.getEntity(uuid);
                    if (entity != null) entity.remove();

                    // 2. Resettiamo la chiave di esclusività
                    ts.getPersistentDataContainer().remove(cestaOccupataKey);
                }
            }
        }

    /**
     * Schedules a repeating task with a delay and period of 100 ticks, about five seconds at 20
     * ticks per second. Each cycle rebuilds alarm stands in every world, then handles villagers
     * carrying madreX, which stays set from step 2 until firing. A villager below 20 strength is
     * sent toward its food chest and checked for feeding in the same cycle, so one that is still
     * walking gets fed on a later cycle. Calling this twice starts two timers.
     */
    public void avviaMonitoraggioLavoratori() {
        // Ogni 5 secondi (100 tick) aggiorna gli allarmi sopra i leggi e manda a mangiare i lavoratori con forza sotto il 20%.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (World world : Bukkit.getWorlds()) {
                aggiornaTuttiGliOlogrammiDellaMappa(world);
                for (Villager v : world.getEntitiesByClass(Villager.class)) {
                    if (v.getPersistentDataContainer().has(plugin.madreX, PersistentDataType.INTEGER)) {
                        // A missing strength value counts as 100, so a newly hired worker is not
                        // sent to eat.
                        int forza = v.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 100);

                        // Example: strength 15 sends the villager walking. When a later cycle
                        // finds it within four blocks, one bread raises it to 40, and the next
                        // cycle leaves it alone.
                        if (forza < 20) {

                            vaiAlCibo(v);
                            controllaEAlimentaVillager(v);
                        }
                    }
                }
            }
        }, 100L, 100L);
    }

    /**
     * Reads the food-chest coordinates saved in step 3.5 and asks the villager's pathfinder to
     * walk there in the villager's current world. Missing coordinates read as 0, and an all-zero
     * result is treated as unset, so the method returns before moving.
     */
    public void vaiAlCibo(Villager v) {
        int x = v.getPersistentDataContainer().getOrDefault(plugin.ciboX, PersistentDataType.INTEGER, 0);
        int y = v.getPersistentDataContainer().getOrDefault(plugin.ciboY, PersistentDataType.INTEGER, 0);
        int z = v.getPersistentDataContainer().getOrDefault(plugin.ciboZ, PersistentDataType.INTEGER, 0);

        // Controllo di sicurezza per evitare coordinate vuote
        if (x == 0 && y == 0 && z == 0) return;

        Location locCibo = new Location(v.getWorld(), x, y, z);
        v.getPathfinder().moveTo(locCibo);
        // Logs to the console on every call, which means every monitor cycle while the villager
        // stays under 20 strength.
        Bukkit.getLogger().info("Il villager " + v.getUniqueId() + " si sta muovendo verso la cesta!");
    }

    /**
     * Same write as settaFormaFisica, unclamped, followed by a message sent to the villager
     * entity.
     */
    public void debugSetForza(Villager v, int valore) {
        v.getPersistentDataContainer().set(plugin.formaFisicaKey, PersistentDataType.INTEGER, valore);
        v.sendMessage(ChatColor.BLUE + "Forza impostata a: " + valore);
    }
    /**
     * Bukkit delivers each click both here and to onGuiClick, and both branch on the headquarters
     * title and on slot 22. Titles containing Perk or Albero delle Abilità are cancelled and
     * closed here before any other check.
     */
    @EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Raw slots count the top inventory first, so 0 to 26 are the 27-slot panel and higher
        // numbers are the player's own inventory.
        int slot = event.getRawSlot();

        // 1. RECUPERIAMO IL TITOLO DELL'INVENTARIO APERTO
        String titoloAperto = event.getView().getTitle();

        // 2. CONTROLLO INTERFACCIA PERK (O ALBERO DELLE ABILITÀ)
        if (titoloAperto.contains("Perk") || titoloAperto.contains("Albero delle Abilità")) {

            // Blocchiamo IMMEDIATAMENTE qualsiasi click dentro il menu dei perk
            event.setCancelled(true);

            // Chiudiamo subito l'inventario per evitare scambi di item
            player.closeInventory();

            // Inviamo il messaggio solo ora, dopo aver pulito l'interfaccia
            player.sendMessage(org.bukkit.ChatColor.GOLD + "[VillagerTycoon] " +
                    org.bukkit.ChatColor.YELLOW + "🔮 I Perk saranno disponibili nel prossimo aggiornamento!");

            return;
        }

        // 3. CONTROLLO QUARTIER GENERALE (GESTIONE AREA E SLOT LAVORATORI)
        if (titoloAperto.equals(titoloGUIMadre)) {
            event.setCancelled(true); // Blocca l'interfaccia standard principale

            // --- LOGICA SPECIFICA PER GLI SLOT 12, 13 e 14 (CARD OPERAI) ---
            if (slot == 12 || slot == 13 || slot == 14) {
                event.setCancelled(true);
                player.sendMessage(org.bukkit.ChatColor.GOLD + "[VillagerTycoon] " +
                        org.bukkit.ChatColor.YELLOW + "🔮 I Perk saranno disponibili nel prossimo aggiornamento!");
                return;
            }

            // --- TASTO PER LA PROIEZIONE OLOGRAMMA – slot 22 ---
            if (slot == 22) {
                // Set by apriInterfacciaBloccoMadre, so this is null if the player has not opened
                // a headquarters panel since the listener was created. The projection is called
                // with the fixed arguments 5 and 5, whatever the structure level.
                Block leggio = leggioInFaseUpgrade.get(player.getUniqueId());
                if (leggio != null) {
                    // Prima chiudiamo la GUI
                    player.closeInventory();

                    // Lanciamo la proiezione dell'area attorno al leggio
                    plugin.disegnaOlogrammaArea(leggio.getLocation(), 5, 5, player);

                    player.sendMessage(org.bukkit.ChatColor.AQUA + "🔍 Proiezione area logistica avviata!");
                } else {
                    player.sendMessage(org.bukkit.ChatColor.RED + "Errore: Leggio non trovato!");
                }
                return;
            }
        }
    }

    /**
     * Feeds a villager from its food chest when it stands within four blocks. Comparing
     * distanceSquared with 16 avoids a square root: 3 blocks (9) passes, exactly 4 blocks (16)
     * does not. The first BREAD stack found loses one item, strength rises by 25 up to 100, and
     * pathfinding stops. With no bread, a block that is not a container, or too much distance,
     * nothing changes.
     */
    public void controllaEAlimentaVillager(Villager villager) {
        int cx = villager.getPersistentDataContainer().getOrDefault(plugin.ciboX, PersistentDataType.INTEGER, 0);
        int cy = villager.getPersistentDataContainer().getOrDefault(plugin.ciboY, PersistentDataType.INTEGER, 0);
        int cz = villager.getPersistentDataContainer().getOrDefault(plugin.ciboZ, PersistentDataType.INTEGER, 0);
        org.bukkit.Location locCesta = new org.bukkit.Location(villager.getWorld(), cx, cy, cz);

        double distanza = villager.getLocation().distanceSquared(locCesta);
        // Logs on every call, that is every monitor cycle for each hungry worker.
        Bukkit.getLogger().info("Villager a distanza: " + distanza + " dalla cesta in " + cx + "," + cy + "," + cz);


        if (distanza < 16.0) { // 4 blocchi
            org.bukkit.block.Block blocco = locCesta.getBlock();
            // Chests and barrels are both Container states; any other block at those coordinates
            // skips feeding.
            if (blocco.getState() instanceof org.bukkit.block.Container) {
                org.bukkit.block.Container container = (org.bukkit.block.Container) blocco.getState();
                for (org.bukkit.inventory.ItemStack item : container.getInventory().getContents()) {
                    if (item != null && item.getType() == Material.BREAD) {
                        item.setAmount(item.getAmount() - 1);
                        // Reads strength with default 0 here, unlike the default of 100 used
                        // elsewhere, so a villager with no stored value ends at 25. Examples: 10
                        // becomes 35, 90 becomes 100.
                        int forza = villager.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 0);
                        villager.getPersistentDataContainer().set(plugin.formaFisicaKey, PersistentDataType.INTEGER, Math.min(100, forza + 25));
                        villager.getPathfinder().stopPathfinding();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Drives hiring steps 1 to 4 and opens the headquarters panel. Step 1 runs only while sneaking
     * with a named paper and no pending state; steps 2 to 4 run only otherwise. Among those, the
     * first map holding the player decides which step handles the click. Each step removes the
     * villager from its own map before adding it to the next, so a player moves one stage at a
     * time.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockInteract(PlayerInteractEvent event) {
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }

        // Only right-clicks on a block with a non-null clicked block pass; among Bukkit's actions
        // only RIGHT_CLICK_BLOCK contains that name.
        if (!event.getAction().name().contains("RIGHT_CLICK_BLOCK") || event.getClickedBlock() == null) return;
        Player player = event.getPlayer();
        UUID pId = player.getUniqueId();
        ItemStack mano = player.getInventory().getItemInMainHand();
        Block blocco = event.getClickedBlock();

        // --- SICUREZZA ---
        boolean haContratto = (mano != null && mano.getType() == Material.PAPER && mano.hasItemMeta() && mano.getItemMeta().hasDisplayName());
        // Any paper with a display name counts here, not only one whose name contains contratto.
        boolean staConfigurando = player.isSneaking() && haContratto;

            // --- STEP 1: SELEZIONE MADRE ---
        if (staConfigurando) {
            // Step 1 is skipped while any hiring map already holds this player. A sneaking click
            // then falls through to the plain lectern check at the end, which opens nothing while
            // paper is in hand.
            if (!mappaConfigMadre.containsKey(pId) && !mappaConfigCesta.containsKey(pId) && !mappaConfigCibo.containsKey(pId) && !mappaConfigLetto.containsKey(pId)) {
                if (blocco.getType() == TIPO_BLOCCO_MADRE) {
                    org.bukkit.entity.Villager villagerTrovato = null;
                    // Takes the first villager that getNearbyEntities returns inside a box
                    // reaching 5 blocks each way from the lectern's corner, which is not
                    // necessarily the nearest one.
                    for (org.bukkit.entity.Entity e : blocco.getWorld().getNearbyEntities(blocco.getLocation(), 5, 5, 5)) {
                        if (e instanceof org.bukkit.entity.Villager) {
                            villagerTrovato = (org.bukkit.entity.Villager) e;
                            break;
                        }
                    }

                    // When no villager is in range, the click is not cancelled, so the lectern's
                    // normal behaviour goes ahead.
                    if (villagerTrovato == null) {
                        player.sendMessage(org.bukkit.ChatColor.RED + "❌ Nessun Villager vicino!");
                        return;
                    }

                    event.setCancelled(true);
                    mappaConfigMadre.put(pId, villagerTrovato);
                    player.sendMessage(org.bukkit.ChatColor.GOLD + "✅ Villager trovato: " + villagerTrovato.getName() + ". Ora clicca il Leggio per confermare.");
                }
                return;
            }
        } else {

            // --- STEP 2: CONFERMA MADRE ---
            if (mappaConfigMadre.containsKey(pId) && blocco.getType() == TIPO_BLOCCO_MADRE) {
                // Confirms the lectern. Its coordinates go to the villager as madreX/Y/Z, which
                // the monitor, the alarms and firing later read, and the villager's UUID is
                // appended to the lectern's list.
                event.setCancelled(true);
                org.bukkit.entity.Villager villager = mappaConfigMadre.remove(pId);

                // 1. Salva coordinate nel Villager
                villager.getPersistentDataContainer().set(plugin.madreX, PersistentDataType.INTEGER, blocco.getX());
                villager.getPersistentDataContainer().set(plugin.madreY, PersistentDataType.INTEGER, blocco.getY());
                villager.getPersistentDataContainer().set(plugin.madreZ, PersistentDataType.INTEGER, blocco.getZ());

                // 2. Salva UUID nel Leggio
                org.bukkit.block.TileState tsMadre = (org.bukkit.block.TileState) blocco.getState();
                String nuovoUUID = villager.getUniqueId().toString();
                String listaAttuale = tsMadre.getPersistentDataContainer().getOrDefault(bloccoMadreLavoratoriKey, org.bukkit.persistence.PersistentDataType.STRING, "");

                // The duplicate check is a substring test on the stored list. A repeat leaves the
                // list unchanged, but the hire still moves on to step 3.
                if (listaAttuale.contains(nuovoUUID)) {
                    player.sendMessage(org.bukkit.ChatColor.RED + "⚠ Attenzione: Questo villager è già registrato in questo leggio.");
                } else {
                    // Example: an empty list plus uuidA gives "uuidA", then adding uuidB gives
                    // "uuidA,uuidB".
                    String nuovaLista = listaAttuale.isEmpty() ? nuovoUUID : listaAttuale + "," + nuovoUUID;
                    tsMadre.getPersistentDataContainer().set(bloccoMadreLavoratoriKey, org.bukkit.persistence.PersistentDataType.STRING, nuovaLista);
                    // update() writes the changed snapshot back to the block; without it the new
                    // list would not be kept.
                    tsMadre.update();
                }

                // 3. Imposta mappa per la cesta
                mappaConfigCesta.put(pId, villager);
                player.sendMessage(org.bukkit.ChatColor.GOLD + "✅ Leggio registrato.");
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "Step 2: Ora clicca la Cesta Stock per il deposito.");
                return;
            }

            // --- STEP 3: CESTA STOCK ---
            if (mappaConfigCesta.containsKey(pId) && (blocco.getType() == Material.CHEST || blocco.getType() == Material.BARREL)) {
                event.setCancelled(true);
                org.bukkit.block.TileState tsCesta = (org.bukkit.block.TileState) blocco.getState();
                // Se la chiave è impostata a true, la cesta è occupata
                if (tsCesta.getPersistentDataContainer().getOrDefault(cestaOccupataKey, org.bukkit.persistence.PersistentDataType.BOOLEAN, false)) {

                    // A refused chest leaves the player in mappaConfigCesta, so another chest or
                    // barrel can be clicked.
                    player.sendMessage(org.bukkit.ChatColor.RED + "❌ Questa cesta è già assegnata ad un altro lavoratore!");
                    return;
                }

                org.bukkit.entity.Villager villager = mappaConfigCesta.remove(pId);
                // The occupancy flag is written and saved before the villager's coordinates. The
                // world name is stored only for this station, not for the lectern, food chest or
                // bed.
                tsCesta.getPersistentDataContainer().set(cestaOccupataKey, org.bukkit.persistence.PersistentDataType.BOOLEAN, true);
                tsCesta.update();

                villager.getPersistentDataContainer().set(plugin.stazioneX, PersistentDataType.INTEGER, blocco.getX());
                villager.getPersistentDataContainer().set(plugin.stazioneY, PersistentDataType.INTEGER, blocco.getY());
                villager.getPersistentDataContainer().set(plugin.stazioneZ, PersistentDataType.INTEGER, blocco.getZ());
                villager.getPersistentDataContainer().set(plugin.stazioneMondo, PersistentDataType.STRING, blocco.getWorld().getName());

                mappaConfigCibo.put(pId, villager);
                player.sendMessage(org.bukkit.ChatColor.GOLD + "✅ Cesta Stock abbinata!");
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "Step 3: Clicca su una cesta per il CIBO.");
                return;
            }

            // --- STEP 3.5: CESTA CIBO ---
            if (mappaConfigCibo.containsKey(pId) && (blocco.getType() == Material.CHEST || blocco.getType() == Material.BARREL)) {
                // Step 3.5 reuses the chest and barrel test; because step 3 is checked first, a
                // click lands here only once mappaConfigCesta no longer holds the player. No
                // occupancy flag is used, so several workers may share one food chest, and
                // spawnOlogrammaCibo keeps a single hologram per chest.
                event.setCancelled(true);
                org.bukkit.entity.Villager villager = mappaConfigCibo.remove(pId);
                villager.getPersistentDataContainer().set(plugin.ciboX, PersistentDataType.INTEGER, blocco.getX());
                villager.getPersistentDataContainer().set(plugin.ciboY, PersistentDataType.INTEGER, blocco.getY());
                villager.getPersistentDataContainer().set(plugin.ciboZ, PersistentDataType.INTEGER, blocco.getZ());
                spawnOlogrammaCibo(blocco);
                mappaConfigLetto.put(pId, villager);
                player.sendMessage(org.bukkit.ChatColor.GOLD + "✅ Cesta Cibo abbinata!");
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "Step 4: Clicca su un LETTO per concludere.");
                return;
            }

            // --- STEP 4: LETTO E CONCLUSIONE ---
            if (mappaConfigLetto.containsKey(pId) && blocco.getType().name().contains("BED")) {
                event.setCancelled(true);
                Block bloccoLetto = blocco;
                // Both bed halves pass the name test. If the head half was clicked, the block one
                // step against its facing is used instead, so the flag and coordinates always
                // refer to the same half of a given bed.
                if (bloccoLetto.getBlockData() instanceof org.bukkit.block.data.type.Bed) {
                    org.bukkit.block.data.type.Bed bedData = (org.bukkit.block.data.type.Bed) bloccoLetto.getBlockData();
                    if (bedData.getPart() == org.bukkit.block.data.type.Bed.Part.HEAD)
                        bloccoLetto = bloccoLetto.getRelative(bedData.getFacing().getOppositeFace());
                }

                org.bukkit.block.TileState tsLetto = (org.bukkit.block.TileState) bloccoLetto.getState();
                // A refused bed leaves the player in mappaConfigLetto to try another.
                if (tsLetto.getPersistentDataContainer().getOrDefault(lettoOccupatoKey, PersistentDataType.BOOLEAN, false)) {
                    player.sendMessage(org.bukkit.ChatColor.RED + "❌ Questo letto è già assegnato ad un altro lavoratore!");
                    return;
                }
                tsLetto.getPersistentDataContainer().set(lettoOccupatoKey, PersistentDataType.BOOLEAN, true);
                tsLetto.update();

                org.bukkit.entity.Villager villager = mappaConfigLetto.remove(pId);
                villager.getPersistentDataContainer().set(plugin.lettoX, PersistentDataType.INTEGER, bloccoLetto.getX());
                villager.getPersistentDataContainer().set(plugin.lettoY, PersistentDataType.INTEGER, bloccoLetto.getY());
                villager.getPersistentDataContainer().set(plugin.lettoZ, PersistentDataType.INTEGER, bloccoLetto.getZ());

                // Setting workerKey after the bed is saved makes the villager count as hired only
                // once all four places are stored. mansione is null when no job was recorded, for
                // example when step 1 was reached without a contract click on a villager, and then
                // no job is assigned.
                villager.getPersistentDataContainer().set(plugin.workerKey, PersistentDataType.BOOLEAN, true);
                String mansione = mappaMansioniInCorso.remove(pId);
                if (mansione != null) plugin.assegnaMansione(villager, mansione);

                player.sendMessage(org.bukkit.ChatColor.GREEN + "✅ Assunzione completata! Il dipendente è operativo.");
                return;
            }
        }


        // --- INTERAZIONE STANDARD CON LEGGIO ---
        if (blocco.getType() == TIPO_BLOCCO_MADRE) {
            // A plain right-click on a lectern opens the headquarters panel only when the hand
            // does not hold paper, which keeps paper clicks on lecterns for hiring.
            if (mano == null || !mano.getType().name().contains("PAPER")) {
                event.setCancelled(true);
                apriInterfacciaBloccoMadre(player, blocco);
            }
        }
    }

        /**
         * Spawns a floating label above a food chest and stores the armor stand's UUID in the
         * chest's tile data, where onCestaBreak finds it. The early return keeps one label when
         * several workers share the chest. The offset 0.5, 0.8, 0.5 puts it over the middle of the
         * block; marker, no gravity and invisibility leave only the name showing.
         */
        public void spawnOlogrammaCibo (Block cassa){
            org.bukkit.block.TileState tsCassa = (org.bukkit.block.TileState) cassa.getState();
            // Una cesta cibo condivisa tiene un solo ologramma
            if (tsCassa.getPersistentDataContainer().has(plugin.ologrammaCiboKey, org.bukkit.persistence.PersistentDataType.STRING)) return;
            Location loc = cassa.getLocation().add(0.5, 0.8, 0.5);
            ArmorStand ologramma = cassa.getWorld().spawn(loc, ArmorStand.class);
            ologramma.setVisible(false);
            ologramma.setGravity(false);
            ologramma.setMarker(true);
            ologramma.setCustomName(ChatColor.GREEN + "🥦 Scorta Cibo Lavoratori");
            ologramma.setCustomNameVisible(true);
            ologramma.setInvulnerable(true);

            tsCassa.getPersistentDataContainer().set(plugin.ologrammaCiboKey, org.bukkit.persistence.PersistentDataType.STRING, ologramma.getUniqueId().toString());
            tsCassa.update();
        }

    /**
     * Builds the 27-slot headquarters panel for one lectern: the upgrade beacon in slot 10, the
     * bonus block in 16, the area spyglass in 22 and up to three worker heads in 12 to 14. It
     * first records the lectern and a fresh slot map for the player, which the click handlers
     * need. Worker details come from the comma-separated UUID list looked up with
     * Bukkit.getEntity, so only loaded villagers show them.
     */
    private void apriInterfacciaBloccoMadre(Player player, Block leggio) {
        TileState tsMadre = (TileState) leggio.getState();
        String stringaIscritti = tsMadre.getPersistentDataContainer().getOrDefault(
                bloccoMadreLavoratoriKey, PersistentDataType.STRING, "");

        // The structure level defaults to 1 and is raised by onGuiClick up to 3.
        int livelloCorrente = tsMadre.getPersistentDataContainer().getOrDefault(
                plugin.livelloStrutturaKey, PersistentDataType.INTEGER, 1);

        Inventory guiMadre = Bukkit.createInventory(null, 27, titoloGUIMadre);
        slotLavoratoriMappa.put(player.getUniqueId(), new HashMap<>());
        leggioInFaseUpgrade.put(player.getUniqueId(), leggio);

        // 1. Sfondo decorativo
        ItemStack vetro = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        ItemMeta vMeta = vetro.getItemMeta();
        if (vMeta != null) { vMeta.setDisplayName(" "); vetro.setItemMeta(vMeta); }
        // Filling every slot first means the later setItem calls only overwrite the named
        // positions.
        for (int i = 0; i < 27; i++) guiMadre.setItem(i, vetro);

        // 2. Tasto Miglioramento
        ItemStack itemUpgrade = new ItemStack(Material.BEACON);
        ItemMeta metaUp = itemUpgrade.getItemMeta();
        if (metaUp != null) {
            metaUp.setDisplayName(ChatColor.AQUA + "🚀 Espandi Area Logistica");
            java.util.List<String> loreUp = new java.util.ArrayList<>();
            loreUp.add(ChatColor.GRAY + "Livello Struttura: " + ChatColor.YELLOW + livelloCorrente + "/3");
            loreUp.add(" ");

            // Example: level 2 shows "2/3" and the 16-emerald cost, while level 3 shows the
            // maximum notice.
            if (livelloCorrente < 3) {
                loreUp.add(ChatColor.YELLOW + "Costo Upgrade: 16 Smeraldi");
            } else {
                loreUp.add(ChatColor.GREEN + "LIVELLO MASSIMO RAGGIUNTO");
            }
            metaUp.setLore(loreUp);
            itemUpgrade.setItemMeta(metaUp);
        }
        guiMadre.setItem(10, itemUpgrade);

        // 3. Modificatore blocco prezioso interattivo
        Block sotto = leggio.getRelative(0, -1, 0);
        Material tipoBloccoSotto = sotto.getType();
        Material iconaBonus = Material.GOLD_BLOCK;
        String testoStato = ChatColor.RED + "● DISATTIVATO";

        // Only the block directly below the lectern counts. Any other block keeps the gold icon
        // with the disabled status, so a gold block and no bonus share one icon and differ only in
        // the status line.
        if (tipoBloccoSotto == Material.GOLD_BLOCK) { iconaBonus = Material.GOLD_BLOCK; testoStato = ChatColor.GREEN + "● ATTIVO (+10%)"; }
        else if (tipoBloccoSotto == Material.DIAMOND_BLOCK) { iconaBonus = Material.DIAMOND_BLOCK; testoStato = ChatColor.GREEN + "● ATTIVO (+20%)"; }
        else if (tipoBloccoSotto == Material.EMERALD_BLOCK) { iconaBonus = Material.EMERALD_BLOCK; testoStato = ChatColor.GREEN + "● ATTIVO (+30%)"; }

        ItemStack itemBonus = new ItemStack(iconaBonus);
        ItemMeta metaBonus = itemBonus.getItemMeta();
        if (metaBonus != null) {
            metaBonus.setDisplayName(ChatColor.GOLD + "⭐ Modificatore Blocco Prezioso");
            java.util.List<String> loreB = new java.util.ArrayList<>();
            loreB.add(ChatColor.GRAY + "Stato: " + testoStato);
            loreB.add(" ");
            loreB.add(ChatColor.GRAY + "Inserisci un blocco prezioso sotto");
            loreB.add(ChatColor.GRAY + "il leggio per aumentare la fortuna.");
            metaBonus.setLore(loreB);
            itemBonus.setItemMeta(metaBonus);
        }
        guiMadre.setItem(16, itemBonus);

        // --- 4. MONITOR AREE LOGISTICHE E TASTO PROIEZIONE ---
        ItemStack spyglass = new ItemStack(Material.SPYGLASS);
        ItemMeta spyMeta = spyglass.getItemMeta();
        if (spyMeta != null) {
            spyMeta.setDisplayName(ChatColor.GOLD + "🔍 Visualizza Confini Area Logistica");
            java.util.List<String> spyLore = new java.util.ArrayList<>();
            spyLore.add(ChatColor.GRAY + "Proietta la griglia temporanea");
            spyLore.add(ChatColor.GRAY + "delle aree di lavoro generate.");
            spyLore.add(" ");
            spyLore.add(ChatColor.AQUA + "📐 Dimensioni Aree Attuali:");

            if (stringaIscritti.isEmpty()) {
                spyLore.add(ChatColor.RED + " ➔ Nessun lavoratore iscritto.");
            } else {
                String[] uuids = stringaIscritti.split(",");

                for (String idStr : uuids) {
                    // Entries that fail to parse or are not loaded villagers are left out of the
                    // lore instead of breaking the panel.
                    try {
                        UUID opUUID = UUID.fromString(idStr);
                        org.bukkit.entity.Entity entita = Bukkit.getEntity(opUUID);
                        if (entita instanceof org.bukkit.entity.Villager) {
                            org.bukkit.entity.Villager operaio = (org.bukkit.entity.Villager) entita;

                            // The per-worker radius defaults to 5 and grows by 3 for each
                            // structure level above 1, and the side shown is 2r+1. Example: level
                            // 3 with the default gives 5 + 6 = 11, shown as 23x23; level 1 gives
                            // 11x11.
                            int rX = operaio.getPersistentDataContainer().getOrDefault(plugin.areaRaggioX, PersistentDataType.INTEGER, 5);
                            int rZ = operaio.getPersistentDataContainer().getOrDefault(plugin.areaRaggioZ, PersistentDataType.INTEGER, 5);
                            int bonusUpgrade = (livelloCorrente - 1) * 3;
                            rX += bonusUpgrade; rZ += bonusUpgrade;
                            int dimX = (rX * 2) + 1; int dimZ = (rZ * 2) + 1;

                            // Colour codes are stripped from the custom name, which
                            // aggiornaStatoENomeVillager fills with status text.
                            String nomeLavoratore = (operaio.getCustomName() != null) ? operaio.getCustomName() : "Operaio";
                            nomeLavoratore = org.bukkit.ChatColor.stripColor(nomeLavoratore);

                            spyLore.add(ChatColor.GRAY + " • " + ChatColor.YELLOW + nomeLavoratore + ChatColor.GRAY + ": " + ChatColor.GREEN + dimX + "x" + dimZ + " blocchi");
                        }
                    } catch (Exception ignored) {}
                }
            }
            spyLore.add(" ");
            spyLore.add(ChatColor.YELLOW + "➔ Clicca per proiettare l'ologramma in vetro");

            spyMeta.setLore(spyLore);
            spyglass.setItemMeta(spyMeta);
        }
        guiMadre.setItem(22, spyglass); // Piazzato al centro sotto i lavoratori

        // --- 5. GENERAZIONE CARD OPERAI E CALCOLA STATO ---
        if (!stringaIscritti.isEmpty()) {
            String[] uuids = stringaIscritti.split(",");
            int[] slotsDisponibili = {12, 13, 14};

            long tempoMondo = leggio.getWorld().getTime();
            // World time 0 to 11999 ticks counts as working hours, here and in
            // aggiornaStatoENomeVillager; 12000 and later counts as night.
            boolean orarioDiLavoro = (tempoMondo >= 0 && tempoMondo < 12000);

            // Only the first three list entries get a card, in list order, mapped to slots 12, 13
            // and 14.
            for (int i = 0; i < uuids.length && i < 3; i++) {
                UUID operaioUUID = UUID.fromString(uuids[i]);
                org.bukkit.entity.Entity entita = Bukkit.getEntity(operaioUUID);

                ItemStack icona = new ItemStack(Material.PLAYER_HEAD);
                ItemMeta mOp = icona.getItemMeta();

                // An entity that is missing or not a villager still gets a plain head and a slot
                // mapping, so in onGuiClick clicking that card only closes the panel.
                if (mOp != null && entita instanceof org.bukkit.entity.Villager) {
                    org.bukkit.entity.Villager operaio = (org.bukkit.entity.Villager) entita;

                    int exp = operaio.getPersistentDataContainer().getOrDefault(plugin.esperienzaKey, PersistentDataType.INTEGER, 0);
                    int forma = operaio.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 100);
                    org.bukkit.inventory.ItemStack strumentoOperaio = plugin.getStrumentoSalvato(operaio);
                    int lvl = plugin.getLivelloDaXP(exp);

                    mOp.setDisplayName(ChatColor.GREEN + "👷 Lvl " + lvl + " - " + operaio.getCustomName());
                    java.util.List<String> l = new java.util.ArrayList<>();

                    // A card is active only in daytime, with strength of at least 20 and a stored
                    // tool. The reason line reports the first failing condition in that order, so
                    // an exhausted worker at night shows the night reason.
                    boolean attivo = orarioDiLavoro && forma >= 20 && strumentoOperaio != null;
                    if (attivo) {
                        l.add(ChatColor.GREEN + "● STATO: ATTIVO (" + forma + "% Forza)");
                    } else {
                        l.add(ChatColor.RED + "● STATO: INATTIVO / BLOCCATO");
                        if (!orarioDiLavoro) l.add(ChatColor.YELLOW + " ➔ Motivo: Orario Notturno (Riposo)");
                        else if (forma < 20) l.add(ChatColor.YELLOW + " ➔ Motivo: Operaio Esausto (Forza < 20%)");
                        else if (strumentoOperaio == null) l.add(ChatColor.YELLOW + " ➔ Motivo: Strumento di lavoro Assente");
                    }

                    l.add(" ");
                    l.add(ChatColor.GRAY + "Click per richiamare alla base.");
                    mOp.setLore(l);
                    icona.setItemMeta(mOp);
                }
                guiMadre.setItem(slotsDisponibili[i], icona);
                // This mapping is how onGuiClick finds the worker behind a clicked card.
                slotLavoratoriMappa.get(player.getUniqueId()).put(slotsDisponibili[i], operaioUUID);
            }
        }

        // 6. APERTURA FINALE INTERFACCIA QUARTIER GENERALE
        player.openInventory(guiMadre);
    }


    /**
     * Opens the 27-slot worker panel and keeps slot 13 live. The name is refreshed first, the
     * static items are placed, and the villager is remembered for onGuiClick. After opening, a
     * task repeats every 20 ticks (about one second) to redraw the tool slot with a countdown. Any
     * exception while building is caught, reported to the player and printed to the console.
     */
    private void apriInterfacciaLavoratore(Player player, Villager villager) {
        try {
            aggiornaStatoENomeVillager(villager);

            Inventory gui = Bukkit.createInventory(null, 27, titoloGUI);
            ItemStack vetroSpazio = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta vMeta = vetroSpazio.getItemMeta();
            if (vMeta != null) { vMeta.setDisplayName(" "); vetroSpazio.setItemMeta(vMeta); }
            for (int i = 0; i < 27; i++) gui.setItem(i, vetroSpazio);

            // Defaults match the rest of the class: 100 strength, 0 experience and Pescatore as
            // the job.
            int formaFisica = villager.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 100);
            int esperienza = villager.getPersistentDataContainer().getOrDefault(plugin.esperienzaKey, PersistentDataType.INTEGER, 0);
            String mansione = villager.getPersistentDataContainer().getOrDefault(plugin.mansioneKey, PersistentDataType.STRING, "Pescatore");
            int lvl = plugin.getLivelloDaXP(esperienza);

            // --- SEZIONE ALBERO DELLE ABILITÀ (PERK) ---
            ItemStack itemPerks = new ItemStack(Material.NETHER_STAR);
            ItemMeta metaPerks = itemPerks.getItemMeta();
            if (metaPerks != null) {
                metaPerks.setDisplayName(ChatColor.LIGHT_PURPLE + "🌟 Gestisci Perk dei Talenti");
                itemPerks.setItemMeta(metaPerks);
            }
            gui.setItem(4, itemPerks);

            // Tasto Licenzia
            ItemStack itemLicenzia = new ItemStack(Material.RED_NETHER_BRICKS);
            ItemMeta metaLicenzia = itemLicenzia.getItemMeta();
            if (metaLicenzia != null) {
                metaLicenzia.setDisplayName(ChatColor.RED + "❌ Interrompi Contratto");
                itemLicenzia.setItemMeta(metaLicenzia);
            }
            gui.setItem(8, itemLicenzia);

            // Slot Strumento
            org.bukkit.inventory.ItemStack strumentoAddosso = plugin.getStrumentoSalvato(villager);
            if (strumentoAddosso != null) {
                // A clone is shown, so changes to the panel item do not touch the stack returned
                // by getStrumentoSalvato.
                gui.setItem(13, strumentoAddosso.clone());
            } else {
                // Without a stored tool, the job's tool type from getStrumentoPerMansione is shown
                // as a placeholder.
                org.bukkit.inventory.ItemStack noStrumento = new org.bukkit.inventory.ItemStack(plugin.getStrumentoPerMansione(mansione));
                ItemMeta noMeta = noStrumento.getItemMeta();
                if (noMeta != null) {
                    noMeta.setDisplayName(ChatColor.RED + "Strumento Assente (Clicca un attrezzo per inserirlo)");
                    noStrumento.setItemMeta(noMeta);
                }
                gui.setItem(13, noStrumento);
            }
            ItemStack itemForza = new ItemStack(Material.GOLDEN_APPLE);
            ItemMeta metaForza = itemForza.getItemMeta();
            if (metaForza != null) {
                metaForza.setDisplayName(ChatColor.RED + "FORZA FISICA: " + formaFisica + "%");
                java.util.List<String> loreF = new java.util.ArrayList<>();
                loreF.add(ChatColor.GRAY + "Sotto il 20% l'operaio si rifiuta di lavorare.");
                metaForza.setLore(loreF);
                itemForza.setItemMeta(metaForza);
            }
            gui.setItem(18, itemForza);

            ItemStack itemExp = new ItemStack(Material.EXPERIENCE_BOTTLE);
            ItemMeta metaExp = itemExp.getItemMeta();
            if (metaExp != null) {
                metaExp.setDisplayName(ChatColor.AQUA + "GRADO ATTUALE: LVL " + lvl);
                java.util.List<String> loreE = new java.util.ArrayList<>();
                loreE.add(ChatColor.GRAY + "Esperienza Totale: " + ChatColor.YELLOW + esperienza + " XP");
                metaExp.setLore(loreE);
                itemExp.setItemMeta(metaExp);
            }
            gui.setItem(26, itemExp);

            // Must be set for the panel to work, because onGuiClick returns early when no villager
            // is stored for the player.
            this.lavoratoreSelezionatoPerPerk.put(player.getUniqueId(), villager);
            player.openInventory(gui);

            // --- AVVIO DEL TIMER IN TEMPO REALE ---
            UUID pId = player.getUniqueId();

            // Sicurezza: ferma eventuali task precedenti rimasti appesi
            if (taskTimerGUI.containsKey(pId)) {
                // Cancelling the earlier task first keeps one refresh task per player when the
                // panel is reopened without being closed.
                taskTimerGUI.get(pId).cancel();
            }

            BukkitTask task = new BukkitRunnable() {
                @Override
                public void run() {
                    // Se il player chiude la GUI, ferma il timer
                    if (player.getOpenInventory() == null || !player.getOpenInventory().getTitle().equals(titoloGUI)) {
                        // Ends the task once the player's open view is no longer this panel, for
                        // example after closing it or switching to the headquarters panel.
                        this.cancel();
                        taskTimerGUI.remove(pId);
                        return;
                    }

                    org.bukkit.inventory.Inventory invAperto = player.getOpenInventory().getTopInventory();

                    org.bukkit.inventory.ItemStack strLive = plugin.getStrumentoSalvato(villager);
                    long uDropLive = System.currentTimeMillis();
                    org.bukkit.NamespacedKey tKey = new org.bukkit.NamespacedKey(plugin, "ultimo_drop_timestamp");

                    // The countdown start is stored on the villager in milliseconds under
                    // ultimo_drop_timestamp. If it is missing, it starts now, so opening the panel
                    // alone creates the value.
                    if (villager.getPersistentDataContainer().has(tKey, PersistentDataType.LONG)) {
                        uDropLive = villager.getPersistentDataContainer().get(tKey, PersistentDataType.LONG);
                    } else {
                        villager.getPersistentDataContainer().set(tKey, PersistentDataType.LONG, uDropLive);
                    }

                    int passatiLive = (int) ((System.currentTimeMillis() - uDropLive) / 1000);
                    // The cycle lasts 150 seconds. Example: 40 seconds elapsed leaves 110, shown
                    // as 01:50.
                    int rimastiLive = 150 - passatiLive;

                    // Past the end, the overshoot is folded into a new cycle and the stored time
                    // is reset to now. Example: 160 seconds elapsed gives -10, ritardo 10, shown
                    // as 140; exactly 150 gives 0, ritardo 0, shown as 150.
                    if (rimastiLive <= 0) {
                        int ritardo = Math.abs(rimastiLive);
                        rimastiLive = 150 - (ritardo % 150);
                        villager.getPersistentDataContainer().set(tKey, PersistentDataType.LONG, System.currentTimeMillis());
                    }

                    // Minutes and seconds padded to two digits, so 140 becomes 02:20.
                    String timerLive = String.format("%02d:%02d", rimastiLive / 60, rimastiLive % 60);

                    if (strLive != null) {
                        org.bukkit.inventory.ItemStack cloneLive = strLive.clone();
                        ItemMeta metaLive = cloneLive.getItemMeta();

                        if (metaLive != null) {
                            // Usiamo la lore esistente se presente, altrimenti una lista nuova
                            java.util.List<String> loreLive = metaLive.hasLore() ? metaLive.getLore() : new java.util.ArrayList<>();
                            // Earlier timer lines are removed before the new pair is added, so a
                            // tool whose lore already carries them still shows one pair.
                            loreLive.removeIf(line -> line.contains("Prossimo Drop") || line.contains("secondi rimasti"));
                            loreLive.add(org.bukkit.ChatColor.GRAY + "⏱ Prossimo Drop tra: " + org.bukkit.ChatColor.YELLOW + timerLive);
                            loreLive.add(org.bukkit.ChatColor.DARK_GRAY + "(" + rimastiLive + " secondi rimasti)");
                            metaLive.setLore(loreLive);
                            cloneLive.setItemMeta(metaLive);
                        }

                        invAperto.setItem(13, cloneLive);
                        // updateInventory resends the view to the client after the slot change.
                        player.updateInventory();
                    } else {
                        org.bukkit.inventory.ItemStack noStrLive = new org.bukkit.inventory.ItemStack(plugin.getStrumentoPerMansione(mansione));
                        ItemMeta noMetaLive = noStrLive.getItemMeta();
                        if (noMetaLive != null) {
                            noMetaLive.setDisplayName(ChatColor.RED + "Strumento Assente");
                            java.util.List<String> loreNoLive = new java.util.ArrayList<>();
                            loreNoLive.add(ChatColor.GRAY + "Clicca con un attrezzo per inserirlo.");
                            loreNoLive.add(" ");
                            loreNoLive.add(org.bukkit.ChatColor.RED + "❌ Produzione ferma (Timer bloccato)");
                            noMetaLive.setLore(loreNoLive);
                            noStrLive.setItemMeta(noMetaLive);
                        }
                        // Without a tool, the countdown is still computed and the timestamp still
                        // reset when due, but only the stopped-production text is shown.
                        invAperto.setItem(13, noStrLive);
                    }
                }
            }.runTaskTimer(plugin, 20L, 20L);

            taskTimerGUI.put(pId, task);

        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "❌ Errore critico di apertura GUI. Report salvato in console.");
            e.printStackTrace();
        }
    }
    /**
     * Builds the 27-slot perk panel with five choices in slots 11, 15, 19, 25 and 13. Each choice
     * shows its own material when the worker's level from getLivelloDaXP reaches 5, 10 or 15, and
     * a barrier otherwise. Stored choices come from perkLvl5Key, perkLvl10Key and perkLvl15Key,
     * with VUOTO meaning none. The status line tests the stored choice first, so a selected perk
     * shows as selected even below its level.
     */
    private void apriMenuPerks(Player player, Villager villager) {
        Inventory guiPerks = Bukkit.createInventory(null, 27, titoloGUIPerks);
        ItemStack pannello = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta pMeta = pannello.getItemMeta();
        if (pMeta != null) { pMeta.setDisplayName(" "); pannello.setItemMeta(pMeta); }
        for (int i = 0; i < 27; i++) guiPerks.setItem(i, pannello);

        int xp = villager.getPersistentDataContainer().getOrDefault(plugin.esperienzaKey, PersistentDataType.INTEGER, 0);
        int lvl = plugin.getLivelloDaXP(xp);

        String p5 = villager.getPersistentDataContainer().getOrDefault(plugin.perkLvl5Key, PersistentDataType.STRING, "VUOTO");
        String p10 = villager.getPersistentDataContainer().getOrDefault(plugin.perkLvl10Key, PersistentDataType.STRING, "VUOTO");
        String p15 = villager.getPersistentDataContainer().getOrDefault(plugin.perkLvl15Key, PersistentDataType.STRING, "VUOTO");

        // --- Livello 5 ---
        boolean sbloccato5 = lvl >= 5;
        ItemStack opt5A = new ItemStack(sbloccato5 ? Material.SUGAR : Material.BARRIER);
        ItemMeta m5A = opt5A.getItemMeta();
        if (m5A != null) {
            m5A.setDisplayName(ChatColor.GOLD + "⚡ Lvl 5: IPERATTIVITÀ");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Il lavoratore dimezza il tempo di produzione.");
            lore.add(" ");
            // Example: level 7 with no choice shows the click prompt; level 3 shows the level-5
            // lock.
            lore.add(p5.equals("IPERATTIVITA") ? ChatColor.GREEN + "● SELEZIONATO" : sbloccato5 ? ChatColor.YELLOW + "➔ Clicca per selezionare" : ChatColor.RED + "🔒 Richiede Livello 5");
            m5A.setLore(lore); opt5A.setItemMeta(m5A);
        }
        guiPerks.setItem(11, opt5A);

        ItemStack opt5B = new ItemStack(sbloccato5 ? Material.BREAD : Material.BARRIER);
        ItemMeta m5B = opt5B.getItemMeta();
        if (m5B != null) {
            m5B.setDisplayName(ChatColor.GOLD + "🥖 Lvl 5: INSTANCABILE");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Consuma la metà della forza fisica ogni ciclo.");
            lore.add(" ");
            lore.add(p5.equals("INSTANCABILE") ? ChatColor.GREEN + "● SELEZIONATO" : sbloccato5 ? ChatColor.YELLOW + "➔ Clicca per selezionare" : ChatColor.RED + "🔒 Richiede Livello 5");
            m5B.setLore(lore); opt5B.setItemMeta(m5B);
        }
        guiPerks.setItem(15, opt5B);

        // --- Livello 10 ---
        boolean sbloccato10 = lvl >= 10;
        ItemStack opt10A = new ItemStack(sbloccato10 ? Material.GLOWSTONE_DUST : Material.BARRIER);
        ItemMeta m10A = opt10A.getItemMeta();
        if (m10A != null) {
            m10A.setDisplayName(ChatColor.AQUA + "🍀 Lvl 10: FORTUNATO");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Aumenta drasticamente le probabilità di drop rari.");
            lore.add(" ");
            lore.add(p10.equals("FORTUNATO") ? ChatColor.GREEN + "● SELEZIONATO" : sbloccato10 ? ChatColor.YELLOW + "➔ Clicca per selezionare" : ChatColor.RED + "🔒 Richiede Livello 10");
            m10A.setLore(lore); opt10A.setItemMeta(m10A);
        }
        guiPerks.setItem(19, opt10A);

        ItemStack opt10B = new ItemStack(sbloccato10 ? Material.CHEST : Material.BARRIER);
        ItemMeta m10B = opt10B.getItemMeta();
        if (m10B != null) {
            m10B.setDisplayName(ChatColor.AQUA + "📦 Lvl 10: DUPLICATORE");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Ha il 30% di probabilità di raddoppiare i drop comuni.");
            lore.add(" ");
            lore.add(p10.equals("DUPLICATORE") ? ChatColor.GREEN + "● SELEZIONATO" : sbloccato10 ? ChatColor.YELLOW + "➔ Clicca per selezionare" : ChatColor.RED + "🔒 Richiede Livello 10");
            m10B.setLore(lore); opt10B.setItemMeta(m10B);
        }
        guiPerks.setItem(25, opt10B);

        // --- Livello 15 ---
        boolean sbloccato15 = lvl >= 15;
        ItemStack opt15A = new ItemStack(sbloccato15 ? Material.BOOKSHELF : Material.BARRIER);
        ItemMeta m15A = opt15A.getItemMeta();
        if (m15A != null) {
            m15A.setDisplayName(ChatColor.LIGHT_PURPLE + "🌟 Lvl 15: AUTODIDATTA");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Gli strumenti di lavoro non subiscono più danni.");
            lore.add(" ");
            lore.add(p15.equals("AUTODIDATTA") ? ChatColor.GREEN + "● SELEZIONATO" : sbloccato15 ? ChatColor.YELLOW + "➔ Clicca per selezionare" : ChatColor.RED + "🔒 Richiede Livello 15");
            m15A.setLore(lore); opt15A.setItemMeta(m15A);
        }
        guiPerks.setItem(13, opt15A);

        player.openInventory(guiPerks);
    }

    // --- GESTIONE DEI CLICK: LICENZIA, STRUMENTI, PERKS E QG ---
    @EventHandler
    public void onGuiClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        // Second click handler, driven by the titles and by the maps filled when panels open. Each
        // branch cancels the click first, so no item can move into or out of the panel. The perks
        // branch stores a choice, the headquarters branch upgrades, projects or recalls, and the
        // worker branch moves the tool, fires the worker or shows the perk notice.
        String titolo = event.getView().getTitle();
        Player player = (Player) event.getWhoClicked();

        // --- 1. LOGICA MENU PERKS / TALENTI ---
        if (titolo.equals(titoloGUIPerks)) {
            event.setCancelled(true);
            // Uses the villager stored when the worker panel opened; nothing happens when none is
            // stored.
            Villager v = lavoratoreSelezionatoPerPerk.get(player.getUniqueId());
            if (v == null) return;
            int slot = event.getRawSlot();
            boolean isLeft = event.getClick().isLeftClick();
            int xp = v.getPersistentDataContainer().getOrDefault(plugin.esperienzaKey, PersistentDataType.INTEGER, 0);
            int lvl = plugin.getLivelloDaXP(xp);

            // A left click stores the first named value and a right click the second, only when
            // the worker's level meets that slot's requirement; the panel closes either way.
            if (slot == 2 && lvl >= 5) {
                v.getPersistentDataContainer().set(plugin.perkLvl5Key, PersistentDataType.STRING, isLeft ? "IPERATTIVITA" : "ROBUSTO");
            } else if (slot == 4 && lvl >= 10) {
                v.getPersistentDataContainer().set(plugin.perkLvl10Key, PersistentDataType.STRING, isLeft ? "FORTUNATO" : "STUDIOSO");
            } else if (slot == 6 && lvl >= 15) {
                v.getPersistentDataContainer().set(plugin.perkLvl15Key, PersistentDataType.STRING, isLeft ? "MASTERCLASS" : "AUTORIPARAZIONE");
            }
            player.closeInventory();
            return;
        }

        // --- 2. LOGICA QUARTIER GENERALE (LEGGIO MADRE) ---
        if (titolo.equals(titoloGUIMadre)) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            Block leggio = leggioInFaseUpgrade.get(player.getUniqueId());
            // Without a remembered lectern, the click stays cancelled and is otherwise ignored.
            if (leggio == null) return;
            org.bukkit.block.TileState ts = (org.bukkit.block.TileState) leggio.getState();

            // --- SLOT 10: POTENZIAMENTO STRUTTURA (COSTO 16 SMERALDI) ---
            if (slot == 10) {
                // The upgrade needs a level below 3 and at least 16 emeralds anywhere in the
                // inventory. Example: level 1 with 20 emeralds becomes level 2 with 4 left, and
                // the panel closes. With 15 emeralds nothing changes and the panel stays open.
                int lvl = ts.getPersistentDataContainer().getOrDefault(plugin.livelloStrutturaKey, PersistentDataType.INTEGER, 1);
                if (lvl < 3) {
                    // Verifica se il giocatore ha 16 smeraldi
                    if (player.getInventory().containsAtLeast(new ItemStack(Material.EMERALD), 16)) {
                        player.getInventory().removeItem(new ItemStack(Material.EMERALD, 16));

                        // Salva l'aggiornamento di livello nel blocco
                        ts.getPersistentDataContainer().set(plugin.livelloStrutturaKey, PersistentDataType.INTEGER, lvl + 1);
                        // Saves the new level into the lectern's tile data so it is kept.
                        ts.update();

                        player.closeInventory();
                    }
                }
                return;
            }

            // --- SLOT 22: PROIEZIONE OLOGRAMMA SUL CAMPO ---
            if (slot == 22) {
                player.closeInventory(); // Chiudiamo la GUI prima della proiezione

                if (leggio != null) {
                    // Attiva la griglia olografica dell'area (raggio 5, cioè 11x11)
                    plugin.disegnaOlogrammaArea(leggio.getLocation(), 5, 5, player);

                    player.sendMessage(ChatColor.AQUA + "🔍 Proiezione dell'area logistica centrata sul leggio!");
                    player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1f);
                }
                return;
            }

            // Worker cards are found in the slot map built when this panel opened. A loaded
            // villager is teleported to the player; in every case the panel closes.
            if (slotLavoratoriMappa.get(player.getUniqueId()).containsKey(slot)) {
                UUID opUUID = slotLavoratoriMappa.get(player.getUniqueId()).get(slot);
                org.bukkit.entity.Entity ent = Bukkit.getEntity(opUUID);
                if (ent instanceof Villager) {
                    ent.teleport(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Lavoratore richiamato alla base!");
                }
                player.closeInventory();
                return;
            }
        }

        // --- 3. LOGICA PANNELLO GESTIONE LAVORATORE (VILLAGER) ---
        if (!titolo.equals(titoloGUI)) return;
        // From here only the worker panel is handled; clicks in the player's own inventory below
        // it (raw slots above 26) are cancelled too.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        Villager lavoratoreSelezionato = lavoratoreSelezionatoPerPerk.get(player.getUniqueId());

        if (lavoratoreSelezionato == null) return;

        // Tasto Talenti Legacy / Perks
        if (slot == 4) {
            annunciaPerkInArrivo(player, lavoratoreSelezionato);
            return;
        }

        // Inserimento o rimozione attrezzo di lavoro
        if (slot == 13) {
            // Slot 13 toggles the stored tool. A stored tool goes back to the player; otherwise
            // the whole main-hand stack is stored and the hand cleared. With an empty hand and no
            // stored tool, nothing happens and the panel stays open.
            ItemStack strumento = plugin.getStrumentoSalvato(lavoratoreSelezionato);
            if (strumento != null) {
                plugin.salvaStrumento(lavoratoreSelezionato, null);
                // addItem returns what did not fit, and each leftover is dropped at the player's
                // feet.
                player.getInventory().addItem(strumento).values().forEach(resto -> player.getWorld().dropItemNaturally(player.getLocation(), resto));
                plugin.aggiornaNomeSopraTesta(lavoratoreSelezionato);
                player.closeInventory();
            } else {
                ItemStack mano = player.getInventory().getItemInMainHand();
                if (mano != null && mano.getType() != Material.AIR) {
                    plugin.salvaStrumento(lavoratoreSelezionato, mano);
                    player.getInventory().setItemInMainHand(null);
                    plugin.aggiornaNomeSopraTesta(lavoratoreSelezionato);
                    player.closeInventory();
                }
            }
        }

        // Tasto Licenzia / Interrompi Contratto
        if (slot == 8) {
            // Firing happens in a fixed order: the tool goes back, the stations are freed, then
            // the tags are removed. liberaPostazioneDaVillager reads madreX to find the lectern,
            // so it has to run before madreX is removed.
            player.closeInventory();

            // Restituiamo l'attrezzo al proprietario prima di licenziare
            ItemStack strumento = plugin.getStrumentoSalvato(lavoratoreSelezionato);
            if (strumento != null) {
                plugin.salvaStrumento(lavoratoreSelezionato, null);
                player.getInventory().addItem(strumento).values().forEach(resto -> player.getWorld().dropItemNaturally(player.getLocation(), resto));
            }

            // Svuotiamo le postazioni occupate sul terreno di gioco
            liberaPostazioneDaVillager(lavoratoreSelezionato);

            // Rimuoviamo i tag dal villager e lo restituiamo alla vita civile
            lavoratoreSelezionato.getPersistentDataContainer().remove(plugin.workerKey);
            // Removing workerKey lets onVillagerInteract accept a new contract for this villager.
            // Removing madreX takes it out of the monitor's feeding loop, which tests only that
            // key.
            lavoratoreSelezionato.getPersistentDataContainer().remove(plugin.madreX);
            // Clears the status name set by aggiornaStatoENomeVillager.
            lavoratoreSelezionato.setCustomName(null);
        }
    }
        /**
         * Clears the occupancy flags on the stock chest and the bed and removes the villager from
         * its lectern's list. It uses coordinates from the villager's persistent data, looked up
         * in the villager's current world. Each part runs only if its X key exists, with Y and Z
         * read alongside because hiring writes all three together. Blocks that are no longer tile
         * entities are skipped.
         */
        private void liberaPostazioneDaVillager(org.bukkit.entity.Villager villager) {
        org.bukkit.World w = villager.getWorld();

        // Controlla cesta stock e togli esclusività
        if (villager.getPersistentDataContainer().has(plugin.stazioneX, PersistentDataType.INTEGER)) {
            int cx = villager.getPersistentDataContainer().get(plugin.stazioneX, PersistentDataType.INTEGER);
            int cy = villager.getPersistentDataContainer().get(plugin.stazioneY, PersistentDataType.INTEGER);
            int cz = villager.getPersistentDataContainer().get(plugin.stazioneZ, PersistentDataType.INTEGER);
            org.bukkit.block.Block bc = w.getBlockAt(cx, cy, cz);
            if (bc.getState() instanceof org.bukkit.block.TileState) {
                org.bukkit.block.TileState tsc = (org.bukkit.block.TileState) bc.getState();
                tsc.getPersistentDataContainer().remove(cestaOccupataKey);
                tsc.update();
            }
        }

        // Controlla letto e togli esclusività
        if (villager.getPersistentDataContainer().has(plugin.lettoX, PersistentDataType.INTEGER)) {
            int lx = villager.getPersistentDataContainer().get(plugin.lettoX, PersistentDataType.INTEGER);
            int ly = villager.getPersistentDataContainer().get(plugin.lettoY, PersistentDataType.INTEGER);
            int lz = villager.getPersistentDataContainer().get(plugin.lettoZ, PersistentDataType.INTEGER);
            org.bukkit.block.Block bl = w.getBlockAt(lx, ly, lz);
            if (bl.getState() instanceof org.bukkit.block.TileState) {
                org.bukkit.block.TileState tsl = (org.bukkit.block.TileState) bl.getState();
                tsl.getPersistentDataContainer().remove(lettoOccupatoKey);
                tsl.update();
            }
        }

        // Togli il lavoratore dall'elenco del leggio
        if (villager.getPersistentDataContainer().has(plugin.madreX, PersistentDataType.INTEGER)) {
            int mx = villager.getPersistentDataContainer().get(plugin.madreX, PersistentDataType.INTEGER);
            int my = villager.getPersistentDataContainer().get(plugin.madreY, PersistentDataType.INTEGER);
            int mz = villager.getPersistentDataContainer().get(plugin.madreZ, PersistentDataType.INTEGER);
            org.bukkit.block.Block bm = w.getBlockAt(mx, my, mz);
            if (bm.getState() instanceof org.bukkit.block.TileState) {
                org.bukkit.block.TileState tsm = (org.bukkit.block.TileState) bm.getState();
                String lista = tsm.getPersistentDataContainer().getOrDefault(bloccoMadreLavoratoriKey, PersistentDataType.STRING, "");
                // Example: the list "a,b,c" without b becomes "a,c". Removing the only entry
                // leaves an empty string, which the headquarters panel treats as no workers.
                tsm.getPersistentDataContainer().set(bloccoMadreLavoratoriKey, PersistentDataType.STRING, java.util.Arrays.stream(lista.split(","))
                        .filter(id -> !id.equals(villager.getUniqueId().toString())).collect(java.util.stream.Collectors.joining(",")));
                tsm.update();
            }
        }
    }

        /**
         * Sends the upcoming-perks notice and plays a bass note at the player's location.
         */
        private void annunciaPerkInArrivo (Player p, Villager v){
            p.sendMessage(org.bukkit.ChatColor.GOLD + "[VillagerTycoon] " +
                    org.bukkit.ChatColor.YELLOW + "🔮 I Perk saranno disponibili nel prossimo aggiornamento!");
            p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
        }

        /**
         * Sets the visible name of a hired villager to one of three states. In working hours, a
         * missing tool or strength under 20 shows a red warning. At night the rest label shows
         * regardless of tool or strength. Otherwise the working label shows with the job.
         */
        public void aggiornaStatoENomeVillager (Villager villager){
            if (!villager.getPersistentDataContainer().has(plugin.workerKey, PersistentDataType.BOOLEAN)) return;
            String mansione = villager.getPersistentDataContainer().getOrDefault(plugin.mansioneKey, PersistentDataType.STRING, "Pescatore");
            int forma = villager.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 100);
            org.bukkit.inventory.ItemStack strumento = plugin.getStrumentoSalvato(villager);
            long tempoMondo = villager.getWorld().getTime();
            boolean orarioLavoro = (tempoMondo >= 0 && tempoMondo < 12000);
            if (orarioLavoro && (strumento == null || forma < 20)) {
                villager.setCustomName(ChatColor.RED + "⚠");
            } else if (!orarioLavoro) {
                villager.setCustomName(ChatColor.GOLD + "💤 " + mansione + " (Riposo)");
            } else {
                villager.setCustomName(ChatColor.GREEN + "⛏ " + mansione + " (Al Lavoro)");
            }
            villager.setCustomNameVisible(true);
        }

        /**
         * Rebuilds alarm labels for one world. Every armor stand whose name contains ALLARME
         * GESTIONALE is removed, then one is spawned over the lectern of each worker whose
         * strength is under 20 or who has no tool. Rebuilding every cycle lets a solved problem
         * lose its label without tracking stands. Several failing workers on one lectern get
         * labels stacked at the same spot.
         */
        public void aggiornaTuttiGliOlogrammiDellaMappa (World mondo){
            for (ArmorStand armorStand : mondo.getEntitiesByClass(ArmorStand.class)) {
                if (armorStand.getCustomName() != null && armorStand.getCustomName().contains("ALLARME GESTIONALE")) {
                    armorStand.remove();
                }
            }
            for (Villager v : mondo.getEntitiesByClass(Villager.class)) {
                if (!v.getPersistentDataContainer().has(plugin.workerKey, PersistentDataType.BOOLEAN)) continue;
                if (!v.getPersistentDataContainer().has(plugin.madreX, PersistentDataType.INTEGER)) continue;
                int mx = v.getPersistentDataContainer().get(plugin.madreX, PersistentDataType.INTEGER);
                int my = v.getPersistentDataContainer().get(plugin.madreY, PersistentDataType.INTEGER);
                int mz = v.getPersistentDataContainer().get(plugin.madreZ, PersistentDataType.INTEGER);
                int forma = v.getPersistentDataContainer().getOrDefault(plugin.formaFisicaKey, PersistentDataType.INTEGER, 100);
                org.bukkit.inventory.ItemStack strumento = plugin.getStrumentoSalvato(v);
                if (forma < 20 || strumento == null) {
                    // The offset 0.5, 1.2, 0.5 centres the label above the lectern block.
                    org.bukkit.Location loc = new org.bukkit.Location(mondo, mx + 0.5, my + 1.2, mz + 0.5);
                    // Setting the stand up in the spawn consumer applies the settings before it is
                    // added to the world.
                    mondo.spawn(loc, org.bukkit.entity.ArmorStand.class, stand -> {
                        stand.setVisible(false);
                        stand.setGravity(false);
                        stand.setMarker(true);
                        // A missing tool is reported ahead of exhaustion when both apply.
                        String motivo = strumento == null ? "STRUMENTO ASSENTE" : "OPERAIO ESAUSTO";
                        stand.setCustomName(org.bukkit.ChatColor.RED + "⚠ ALLARME GESTIONALE: " + org.bukkit.ChatColor.YELLOW + motivo);
                        stand.setCustomNameVisible(true);
                    });
                }
            }
        }


    }
