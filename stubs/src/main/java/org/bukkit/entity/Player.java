// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void setCompassTarget(Location location);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
