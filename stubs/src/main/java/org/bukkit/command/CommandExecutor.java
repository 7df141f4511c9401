// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
