// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();
    boolean teleport(Location location);
}
