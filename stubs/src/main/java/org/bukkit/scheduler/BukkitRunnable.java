package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the Bukkit API's BukkitRunnable: a task that the stand-in Server runs on its ticks.
public abstract class BukkitRunnable implements Runnable {

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Returns no task, whereas Bukkit throws if this task is already scheduled.
        Bukkit.getServer().schedule(this, delay, period);
    }
}
