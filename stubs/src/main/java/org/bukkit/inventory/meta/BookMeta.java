// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;

public class BookMeta extends Damageable {
    private String titolo, autore;
    private final ArrayList<String> pagine = new ArrayList<>();

    public String getTitle() { return titolo; }
    public void setTitle(String titolo) { this.titolo = titolo; }
    public void setAuthor(String autore) { this.autore = autore; }
    public void addPage(String... pagine) { this.pagine.addAll(Arrays.asList(pagine)); }
    public int getPageCount() { return pagine.size(); }
}
