// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
    String getName();
    PluginDescriptionFile getDescription();
}
