/*
 * Tells each operator who joins that the plug-in is running, naming it in gold. register wraps the
 * plugin in a listener and registers it with the plugin manager, and onJoin checks isOp, so other
 * players get no message.
 */
package com.dravinia.echomarket;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DraviniaAdminNotice implements Listener {

    private final JavaPlugin plugin;

    private DraviniaAdminNotice(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public static void register(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new DraviniaAdminNotice(plugin), plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (event.getPlayer().isOp()) {
            event.getPlayer().sendMessage(ChatColor.GOLD + "[Dravinia] " + plugin.getName() + " is running on this server.");
        }
    }
}
