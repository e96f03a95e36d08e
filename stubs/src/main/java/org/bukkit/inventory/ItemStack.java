// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable {
    private final Material tipo;
    private int quantita;
    private ItemMeta meta;

    public ItemStack(Material tipo) { this(tipo, 1); }

    public ItemStack(Material tipo, int quantita) {
        this.tipo = tipo;
        this.quantita = quantita;
    }

    public Material getType() { return tipo; }
    public int getAmount() { return quantita; }
    public void setAmount(int quantita) { this.quantita = quantita; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy: only setItemMeta applies a change. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.copia();
        if (tipo == Material.WRITTEN_BOOK) return new BookMeta();
        // Bukkit gives null for air, but this stub gives air a Damageable.
        return tipo == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new Damageable();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.copia();
        return true;
    }

    /**
     * An empty meta and no meta count as different here, unlike in Bukkit.
     */
    public boolean isSimilar(ItemStack altro) { return altro != null && tipo == altro.tipo && Objects.equals(meta, altro.meta); }

    @Override
    public ItemStack clone() {
        ItemStack copia = new ItemStack(tipo, quantita);
        copia.setItemMeta(meta);
        return copia;
    }
}
