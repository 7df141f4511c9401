/*
 * Builds and reacts to an inventory that lists the viewer's death chests. open fills one CHEST
 * icon per chest, with its short id in the display name and its status in the lore. handleClick
 * recognises the view by its title, recovers the short id from the clicked icon's name and looks
 * the chest up again among the player's chests. A left click teleports through the manager, and a
 * right click closes the inventory and prints the chest's coordinates. The title and the "§6Cofre
 * #" prefix are shared by both paths, so changing one without the other breaks click handling.
 */
package com.syrivik.deathreturnplus.gui;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.manager.DeathChestManager;
import com.syrivik.deathreturnplus.model.DeathChest;
import com.syrivik.deathreturnplus.util.Components;
import com.syrivik.deathreturnplus.util.TimeUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathChestGUI {

    private final DeathReturnPlus plugin;
    private final DeathChestManager manager;

    public DeathChestGUI(DeathReturnPlus plugin) {
        this.plugin = plugin;
        this.manager = plugin.chests();
    }

    public void open(Player p) {
        List<DeathChest> list = manager.getChests(p.getUniqueId());
        int size = inventorySize(list.size());
        // No holder is set, so the title is the only thing handleClick uses to recognise this
        // inventory.
        Inventory inv = Bukkit.createInventory(null, size, Components.legacy("§8Tus cofres de muerte"));
        int slot = 0;
        for (DeathChest dc : list) {
            // El inventario tiene como máximo 54 huecos
            if (slot >= size) break;
            inv.setItem(slot++, iconFor(dc, p));
        }
        p.openInventory(inv);
    }

    private static int inventorySize(int n) {
        // Rounds up to whole rows of 9 and clamps the result to 1..6 rows. For example, 0 chests
        // gives 9 slots, and 10 chests gives (10+8)/9 = 2 rows, or 18 slots. 60 chests gives 7
        // rows, capped to 6, so 54 slots and only the first 54 chests shown.
        int rows = Math.min(6, Math.max(1, (n + 8) / 9));
        return rows * 9;
    }

    private ItemStack iconFor(DeathChest dc, Player viewer) {
        ItemStack it = new ItemStack(Material.CHEST);
        ItemMeta meta = it.getItemMeta();
        meta.displayName(Components.legacy("§6Cofre #" + dc.shortId()));
        // Remaining time in whole seconds, clamped to 0 once expireAt has passed so the lore never
        // shows a negative countdown.
        long sec = Math.max(0, Duration.between(Instant.now(), dc.getExpireAt()).getSeconds());
        // The owner line shows the viewer's name, since open only lists the viewer's own chests.
        List<String> lore = List.of(
                "§7Ubicaciones: §f" + dc.getChestLocations().size(),
                "§7Expira en: §f" + TimeUtil.pretty(sec),
                "§7Protegido: §f" + (dc.isProtected() ? "Sí" : "No"),
                "§7Dueño: §f" + viewer.getName(),
                "§eClic izquierdo: Teletransportarse",
                "§eClic derecho: Copiar coords al chat"
        );
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    public void handleClick(Player p, InventoryClickEvent e) {
        if (!e.getView().title().equals(Components.legacy("§8Tus cofres de muerte"))) return;
        // Every click in this view is cancelled, including on empty slots, so items cannot be
        // moved in or out.
        e.setCancelled(true);
        ItemStack current = e.getCurrentItem();
        if (current == null || current.getType() != Material.CHEST) return;
        String name = current.getItemMeta() != null && current.getItemMeta().hasDisplayName() ? Components.plain(current.getItemMeta().displayName()) : "";
        // Recovers the shortId from the display name. This depends on the "§6Cofre #" format set in
        // iconFor, whose colour code stays in the plain text because legacy() does not parse it.
        String sid = name.replace("§6Cofre #", "").trim();
        // Looking the chest up again means an icon for a chest removed since the inventory was
        // opened simply does nothing.
        DeathChest target = manager.getChests(p.getUniqueId()).stream().filter(dc -> dc.shortId().equalsIgnoreCase(sid)).findFirst().orElse(null);
        if (target == null) return;

        if (e.isLeftClick()) {
            boolean ok = manager.teleportToChest(p, target);
            if (!ok) p.sendMessage(Component.text("§cNo se permite TP al cofre (config)."));
        } else if (e.isRightClick()) {
            p.closeInventory();
            // Only the first stored location is printed when a chest has several.
            Location l = target.getChestLocations().get(0);
            p.sendMessage(Component.text("§bCofre en: X:" + l.getBlockX() + " Y:" + l.getBlockY() + " Z:" + l.getBlockZ()));
        }
    }
}
