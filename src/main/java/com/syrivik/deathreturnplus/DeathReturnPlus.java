/*
 * Plugin entry point that wires the death-chest system together on enable and persists it on
 * disable. onEnable stores the static instance, writes the default config, then creates the
 * Adventure audiences and the DeathChestManager before registering the four listeners and the
 * command. That order matters because the command's constructor reads the manager through
 * chests(). Saved chests are loaded and their expirations rescheduled last, once everything is
 * registered. reloadAll re-reads the config and reschedules expirations while the server runs.
 */
package com.syrivik.deathreturnplus;

import com.syrivik.deathreturnplus.command.DeathReturnCommand;
import com.syrivik.deathreturnplus.listener.ChunkListener;
import com.syrivik.deathreturnplus.listener.DeathListener;
import com.syrivik.deathreturnplus.listener.GUIListener;
import com.syrivik.deathreturnplus.listener.ProtectionListener;
import com.syrivik.deathreturnplus.manager.DeathChestManager;
import com.syrivik.deathreturnplus.util.Components;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class DeathReturnPlus extends JavaPlugin {

    private static DeathReturnPlus instance;
    private BukkitAudiences audiences;
    private DeathChestManager chestManager;

    public static DeathReturnPlus get() { return instance; }
    public BukkitAudiences audiences() { return audiences; }
    public DeathChestManager chests() { return chestManager; }

    @Override
    public void onEnable() {
        // Set first so get() already returns this plugin for any code run during the rest of
        // onEnable.
        instance = this;
        saveDefaultConfig();

        // Adventure
        audiences = BukkitAudiences.create(this);

        // Manager
        chestManager = new DeathChestManager(this);

        // Listeners
        Bukkit.getPluginManager().registerEvents(new DeathListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ProtectionListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ChunkListener(this), this);
        Bukkit.getPluginManager().registerEvents(new GUIListener(this), this);

        // Comandos
        getCommand("deathreturn").setExecutor(new DeathReturnCommand(this));
        getCommand("deathreturn").setTabCompleter(new DeathReturnCommand(this));

        // Carga datos
        chestManager.loadAll();
        chestManager.rescheduleAllExpirations();

        getLogger().info("§a[DeathReturnPlus] Habilitado con éxito.");
    }

    @Override
    public void onDisable() {
        try {
            if (chestManager != null) {
                // Data is saved before holograms are cleaned up, and the try/catch keeps a failing
                // save from stopping the audiences from being closed below.
                chestManager.saveAll();
                chestManager.cleanupAllHolograms();
            }
        } catch (Exception e) {
            getLogger().severe("Error al guardar datos: " + e.getMessage());
        }
        if (audiences != null) audiences.close();
        getLogger().info("§e[DeathReturnPlus] Deshabilitado.");
    }

    /** Recarga configuración y reprograma expiraciones. */
    public void reloadAll() {
        reloadConfig();
        // Runs after reloadConfig so the manager's settings come from the freshly read file, and
        // current chest data is written out before those settings are reloaded.
        chestManager.saveAll();
        chestManager.reloadSettings();
        chestManager.rescheduleAllExpirations();
        Components.broadcast(getServer(), getConfig().getString("messages.reloaded", "§aConfiguración recargada."));
    }
}
