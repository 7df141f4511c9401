/*
 * Guards chests that the manager lists as death chests: each handler looks the block or inventory
 * location up through getChestAt and returns early for unregistered or unprotected chests. Players
 * not on the chest's whitelist have opening, clicking and breaking cancelled with a message. A
 * whitelisted player opening a chest with vacuum pickup gets its contents moved into their
 * inventory instead, and breaking one removes the whole death chest through the manager.
 */
package com.syrivik.deathreturnplus.listener;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.model.DeathChest;

import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ProtectionListener implements Listener {
  private final DeathReturnPlus plugin;
  public ProtectionListener(DeathReturnPlus plugin){ this.plugin=plugin; }

  /**
   * HIGH priority with ignoreCancelled means opens already cancelled are skipped and this handler
   * runs after lower-priority ones.
   */
  @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
  public void onOpen(InventoryOpenEvent e){
    if(!(e.getPlayer() instanceof Player p)) return;
    if(!(e.getInventory().getHolder() instanceof InventoryHolder)) return;
    Location loc = e.getInventory().getLocation();
    // Inventories with no location stop here, since the lookup needs block coordinates.
    if(loc==null) return;
    Optional<DeathChest> dcOpt = plugin.chests().getChestAt(loc);
    if(dcOpt.isEmpty()) return;
    DeathChest dc=dcOpt.get();
    if(!dc.isProtected()) return;
    if(!dc.getWhitelist().contains(p.getUniqueId())){
      e.setCancelled(true);
      p.sendMessage(Component.text("§cEste cofre de muerte está protegido."));
    } else if(dc.isVacuumPickup()){
      // Recogida fácil, transfiere automáticamente todo al jugador
      e.setCancelled(true);
      // The open is cancelled and the contents copied before the chest is cleared, so each stack
      // is offered to the player once; addItem returns what did not fit, and that goes back into
      // the chest, e.g. 64 stone with room for 20 leaves 44 behind.
      Inventory inv=e.getInventory();
      ItemStack[] contents=inv.getContents();
      inv.clear();
      for(ItemStack it: contents){
        // lo que no cabe en el jugador vuelve al cofre
        if(it!=null && it.getType()!=Material.AIR) p.getInventory().addItem(it).values().forEach(inv::addItem);
      }
      p.sendMessage(Component.text("§aRecuperaste tus objetos."));
    }
  }

  @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
  public void onBreak(BlockBreakEvent e){
    Block b=e.getBlock();
    if(b.getType()!=Material.CHEST) return;
    Optional<DeathChest> dcOpt = plugin.chests().getChestAt(b.getLocation());
    if(dcOpt.isEmpty()) return;
    DeathChest dc=dcOpt.get();
    if(!dc.isProtected()) return;
    Player p=e.getPlayer();
    // protection.owner-can-break is read from the config on every break; when it is false, even
    // whitelisted players fall through to the refusal below.
    if(dc.getWhitelist().contains(p.getUniqueId()) && plugin.getConfig().getBoolean("protection.owner-can-break", true)){
      // Un jugador de la lista blanca puede romperlo -> remover inmediatamente
      plugin.chests().removeChest(dc, /*announce*/true, "removed");
      e.setCancelled(true); // ya fue retirado
      return;
    }
    e.setCancelled(true);
    p.sendMessage(Component.text("§cNo puedes romper un cofre de muerte protegido."));
  }

  @EventHandler(ignoreCancelled=true)
  public void onInteract(PlayerInteractEvent e){
    // Left and right clicks are handled alike; only blocks of type CHEST are looked up.
    if(e.getClickedBlock()==null || e.getClickedBlock().getType()!=Material.CHEST) return;
    Optional<DeathChest> dcOpt = plugin.chests().getChestAt(e.getClickedBlock().getLocation());
    if(dcOpt.isEmpty()) return;
    DeathChest dc=dcOpt.get();
    if(!dc.isProtected()) return;
    Player p=e.getPlayer();
    if(!dc.getWhitelist().contains(p.getUniqueId())){
      e.setCancelled(true);
      p.sendMessage(Component.text("§cEste cofre de muerte está protegido."));
    }
  }
}
