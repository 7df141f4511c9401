package com.syrivik.deathreturnplus.listener;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.manager.DeathChestManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class DeathListener implements Listener {
  private final DeathReturnPlus plugin;
  private final DeathChestManager manager;
  public DeathListener(DeathReturnPlus plugin){ this.plugin=plugin; this.manager=plugin.chests(); }

  @EventHandler
  public void onDeath(PlayerDeathEvent e){
    Player p=e.getEntity();
    // Spectators get no death chest, and their drops are left alone.
    if(p.getGameMode()== GameMode.SPECTATOR) return;
    Location deathLoc = p.getLocation().clone();
    // The manager gets a copy of the drops, which it discards once chests are placed. The chests
    // are filled from the player's inventory instead.
    List<ItemStack> drops = new ArrayList<>(e.getDrops());
    manager.handleDeath(p, drops, deathLoc);
    // Clearing the event's own list stops the items from also dropping on the ground. With no
    // chest the copy is kept, and so are the drops.
    if(drops.isEmpty()) e.getDrops().clear();
    if(plugin.getConfig().getBoolean("features.clear-exp-orbs", true)) e.setDroppedExp(0);
    p.sendMessage(Component.text(plugin.getConfig().getString("messages.death-tip", "§7Usa §e/deathreturn volver §7para regresar.")));
  }
}
