/*
 * Shows floating labels above death chests as invisible marker armor stands, two per chest
 * location, kept in a static map under the chest's id. spawnForChest always clears the chest's old
 * stands first, so calling it again swaps the text. ensure spawns only when the map has no entry
 * yet. remove and cleanupAll despawn the stored stands that are still alive and drop their map
 * entries.
 */
package com.syrivik.deathreturnplus.util;

import com.syrivik.deathreturnplus.model.DeathChest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;

public class Holograms {
    // ArmorStands pro Chest (je 2 pro Kistenposition)
    private static final Map<UUID, List<ArmorStand>> HOLOS = new HashMap<>();

    public static void spawnForChest(DeathChest dc, String line1, String line2) {
        // Despawns the old stands first, so none stay in the world without a map entry.
        remove(dc);
        List<ArmorStand> stands = new ArrayList<>();
        for (Location loc : dc.getChestLocations()) {
            // Hologramm über der Kiste
            stands.addAll(create(loc.clone().add(0.5, 1.6, 0.5), line1, line2));
        }
        HOLOS.put(dc.getId(), stands);
    }

    public static void ensure(DeathChest dc, String line1, String line2) {
        // Only the key is checked: if the stored stands are already gone from the world, the entry
        // stays and nothing is respawned.
        if (HOLOS.containsKey(dc.getId())) return;
        spawnForChest(dc, line1, line2);
    }

    private static List<ArmorStand> create(Location location, String line1, String line2) {
        World world = location.getWorld();
        List<ArmorStand> result = new ArrayList<>();
        // The consumer sets up the stand before it is added to the world, so it never appears
        // visible or with gravity.
        ArmorStand as1 = world.spawn(location, ArmorStand.class, as -> {
            as.setInvisible(true);
            as.setMarker(true);
            as.setCustomNameVisible(true);
            as.customName(Components.legacy(line1));
            as.setGravity(false);
            as.setSmall(true);
            as.setInvulnerable(true);
            as.setAI(false);
        });
        // The second stand sits 0.25 blocks lower, so line2 shows under line1.
        ArmorStand as2 = world.spawn(location.clone().add(0, -0.25, 0), ArmorStand.class, as -> {
            as.setInvisible(true);
            as.setMarker(true);
            as.setCustomNameVisible(true);
            as.customName(Components.legacy(line2));
            as.setGravity(false);
            as.setSmall(true);
            as.setInvulnerable(true);
            as.setAI(false);
        });
        result.add(as1); result.add(as2);
        return result;
    }

    public static void remove(DeathChest dc) {
        List<ArmorStand> stands = HOLOS.remove(dc.getId());
        if (stands == null) return;
        // Null or already dead stands are skipped.
        stands.forEach(as -> { if (as != null && !as.isDead()) as.remove(); });
    }

    public static void cleanupAll() {
        HOLOS.values().forEach(list -> list.forEach(as -> { if (as != null && !as.isDead()) as.remove(); }));
        // Clearing after despawning lets a later ensure spawn fresh stands.
        HOLOS.clear();
    }
}
