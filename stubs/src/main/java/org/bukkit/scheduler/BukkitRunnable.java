// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    /** Runs this task on the server's main thread once delay ticks have passed. */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return ((StandInServer) plugin.getServer()).schedule(this, delay);
    }
}
