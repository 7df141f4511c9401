// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor.onCommand(sender, this, commandLabel, args);
    }

    /** Where the completer offers nothing (null), the names of online players that start with the last word. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> offered = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        if (offered != null) return offered;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        return owner.getServer().getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }
}
