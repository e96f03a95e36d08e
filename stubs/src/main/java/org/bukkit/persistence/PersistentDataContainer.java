// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

/** A typed store: a value is found only under the type it was stored with. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> valori = new HashMap<>();

    public PersistentDataContainer() {}

    public PersistentDataContainer(PersistentDataContainer altro) { valori.putAll(altro.valori); }

    public <P, C> void set(NamespacedKey chiave, PersistentDataType<P, C> tipo, C valore) { valori.put(valida(chiave), valore); }

    public <P, C> boolean has(NamespacedKey chiave, PersistentDataType<P, C> tipo) { return tipo.tipo.isInstance(valori.get(valida(chiave))); }

    public <P, C> C get(NamespacedKey chiave, PersistentDataType<P, C> tipo) {
        return has(chiave, tipo) ? tipo.tipo.cast(valori.get(chiave)) : null;
    }

    public <P, C> C getOrDefault(NamespacedKey chiave, PersistentDataType<P, C> tipo, C predefinito) {
        C valore = get(chiave, tipo);
        return valore != null ? valore : predefinito;
    }

    public void remove(NamespacedKey chiave) { valori.remove(valida(chiave)); }

    private static NamespacedKey valida(NamespacedKey chiave) {
        if (chiave == null) throw new IllegalArgumentException("The NamespacedKey key cannot be null");
        return chiave;
    }

    @Override
    public String toString() {
        Map<String, Object> ordinati = new TreeMap<>();
        valori.forEach((k, v) -> ordinati.put(k.toString(), v));
        return ordinati.toString();
    }
}
