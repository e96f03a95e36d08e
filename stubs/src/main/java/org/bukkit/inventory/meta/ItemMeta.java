// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory.meta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every meta made by ItemStack is a Damageable (see there); copies and equality go through its serialized form. */
public abstract class ItemMeta implements Serializable {
    private String nome;
    private ArrayList<String> lore;

    public boolean hasDisplayName() { return nome != null; }
    public String getDisplayName() { return nome; }
    public void setDisplayName(String nome) { this.nome = nome; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public ItemMeta copia() {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byte_()))) {
            return (ItemMeta) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] byte_() {
        ByteArrayOutputStream uscita = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(uscita)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return uscita.toByteArray();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemMeta && Arrays.equals(byte_(), ((ItemMeta) o).byte_()); }

    @Override
    public int hashCode() { return Arrays.hashCode(byte_()); }
}
