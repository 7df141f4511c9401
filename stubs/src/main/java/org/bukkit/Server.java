// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public interface Server extends ForwardingAudience {
    ConsoleCommandSender getConsoleSender();
    Collection<? extends Player> getOnlinePlayers();
    PluginManager getPluginManager();
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayerIfCached(String name);
    World getWorld(String name);
    Inventory createInventory(InventoryHolder owner, int size, Component title);
    PluginCommand getPluginCommand(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
