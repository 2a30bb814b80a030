package org.bukkit;

// Stand-in for the Bukkit API's ChatColor: the colours EchoMarket uses, printed as the section sign and a code.
public enum ChatColor {
    GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        // Drops § plus any following character, whereas Bukkit drops only valid colour codes.
        return text.replaceAll("\u00a7.", "");
    }
}
