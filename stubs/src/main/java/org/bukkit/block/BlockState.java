// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Material getType();
    Location getLocation();
}
