/*
 * Restores death chest holograms when a chunk loads: every registered chest is checked, and each
 * one lying in the loaded chunk gets its hologram ensured with an active label.
 */
package com.syrivik.deathreturnplus.listener;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.model.DeathChest;
import com.syrivik.deathreturnplus.util.Holograms;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class ChunkListener implements Listener {
  private final DeathReturnPlus plugin;
  public ChunkListener(DeathReturnPlus plugin){ this.plugin=plugin; }

  @EventHandler
  public void onLoad(ChunkLoadEvent e){
    // Re-spawn hologramas para los cofres que caen en este chunk
    for (DeathChest dc : plugin.chests().getAllChests()){
      if (dc.isInChunk(e.getChunk())){
        // The title looks the owner up through getOfflinePlayer, so it works while they are
        // offline.
        Holograms.ensure(dc, "§6Cofre de "+plugin.getServer().getOfflinePlayer(dc.getOwner()).getName(), "§7Activo");
      }
    }
  }
}
