// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * Bukkit's Inventory is an interface, but this stub is a concrete class backed by one fixed-size
 * array of slots.
 */
public class Inventory {
    private final ItemStack[] slot;
    final String titolo;

    public Inventory(int dimensione, String titolo) {
        slot = new ItemStack[dimensione];
        this.titolo = titolo;
    }

    public int getSize() { return slot.length; }

    public ItemStack getItem(int i) {
        pulisci();
        return slot[i];
    }

    public void setItem(int i, ItemStack oggetto) {
        slot[i] = oggetto == null || oggetto.getType() == Material.AIR ? null : oggetto.clone();
    }

    /** The live stacks. */
    public ItemStack[] getContents() {
        pulisci();
        return slot.clone();
    }

    /** Fills similar stacks up to their stack size, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... oggetti) {
        pulisci();
        HashMap<Integer, ItemStack> resto = new HashMap<>();
        for (int n = 0; n < oggetti.length; n++) {
            // A null item fails here with a NullPointerException, whereas Bukkit rejects null
            // items with an IllegalArgumentException.
            ItemStack o = oggetti[n];
            int quanti = o.getAmount(), massimo = o.getType().getMaxStackSize();
            for (int i = 0; i < slot.length && quanti > 0; i++) {
                if (slot[i] == null || !slot[i].isSimilar(o)) continue;
                int messi = Math.max(0, Math.min(quanti, massimo - slot[i].getAmount()));
                slot[i].setAmount(slot[i].getAmount() + messi);
                quanti -= messi;
            }
            for (int i = 0; i < slot.length && quanti > 0; i++) {
                if (slot[i] != null) continue;
                slot[i] = o.clone();
                slot[i].setAmount(Math.min(quanti, massimo));
                quanti -= slot[i].getAmount();
            }
            if (quanti > 0) resto.put(n, copia(o, quanti));
        }
        return resto;
    }

    public boolean containsAtLeast(ItemStack oggetto, int quanti) {
        pulisci();
        for (ItemStack s : slot) if (s != null && s.isSimilar(oggetto)) quanti -= s.getAmount();
        return quanti <= 0;
    }

    /** Takes the amounts across similar stacks; returns what was missing. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... oggetti) {
        HashMap<Integer, ItemStack> resto = new HashMap<>();
        for (int n = 0; n < oggetti.length; n++) {
            // A null item throws a NullPointerException here, while Bukkit throws an
            // IllegalArgumentException.
            int quanti = oggetti[n].getAmount();
            for (ItemStack s : getContents()) {
                if (s == null || !s.isSimilar(oggetti[n]) || quanti == 0) continue;
                int presi = Math.min(quanti, s.getAmount());
                s.setAmount(s.getAmount() - presi);
                quanti -= presi;
            }
            if (quanti > 0) resto.put(n, copia(oggetti[n], quanti));
        }
        pulisci();
        return resto;
    }

    private static ItemStack copia(ItemStack o, int quanti) {
        ItemStack c = o.clone();
        c.setAmount(quanti);
        return c;
    }

    /** A stack set to amount 0 is gone. */
    private void pulisci() {
        for (int i = 0; i < slot.length; i++) if (slot[i] != null && slot[i].getAmount() <= 0) slot[i] = null;
    }
}
