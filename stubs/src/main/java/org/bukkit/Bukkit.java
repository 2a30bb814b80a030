package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

// Stand-in for the Bukkit API's Bukkit: a static facade over the current stand-in Server.
public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    /**
     * Void here, while Bukkit returns the recipient count.
     */
    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
