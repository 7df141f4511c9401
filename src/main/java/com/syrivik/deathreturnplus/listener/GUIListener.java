package com.syrivik.deathreturnplus.listener;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.gui.DeathChestGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Hands every inventory click to DeathChestGUI.handleClick, which acts only on its own view.
 */
public class GUIListener implements Listener {
  private final DeathChestGUI gui;
  public GUIListener(DeathReturnPlus plugin){ this.gui=new DeathChestGUI(plugin); }

  @EventHandler
  public void onClick(InventoryClickEvent e){
    if(e.getWhoClicked() instanceof Player p) gui.handleClick(p, e);
  }
}
