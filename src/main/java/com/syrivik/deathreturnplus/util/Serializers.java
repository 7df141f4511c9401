package com.syrivik.deathreturnplus.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Locations as "world;x;y;z;yaw;pitch" text for the YAML files; the world is looked up by name.
 */
public class Serializers {
    public static String serializeLocation(Location l) {
        return l.getWorld().getName() + ";" + l.getX() + ";" + l.getY() + ";" + l.getZ() + ";" + l.getYaw() + ";" + l.getPitch();
    }
    public static Location deserializeLocation(String s) {
        String[] p = s.split(";");
        return new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                Float.parseFloat(p[4]), Float.parseFloat(p[5]));
    }
}
