package org.bukkit.event.player;

import org.bukkit.entity.Player;

// Stand-in for the Bukkit API's PlayerJoinEvent: fired when a player joins the stand-in server.
public class PlayerJoinEvent {

    private final Player player;

    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
