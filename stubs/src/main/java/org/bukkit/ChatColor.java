// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    BOLD('l'), ITALIC('o');

    private final char codice;

    ChatColor(char codice) { this.codice = codice; }

    @Override
    public String toString() { return "\u00a7" + codice; }

    public static String stripColor(String testo) {
        return testo == null ? null : testo.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
