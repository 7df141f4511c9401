// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
