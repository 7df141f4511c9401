/*
 * Handles the deathreturn command and its tab completion. onCommand lowercases the first argument,
 * defaulting to help when there is none, and dispatches on it. Console senders can only run
 * reload, while players pass a permission check for each subcommand before the manager or the
 * chest GUI is called. Chest-specific subcommands look the chest up by short id only among the
 * chests listed under the sender's UUID.
 */
package com.syrivik.deathreturnplus.command;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.gui.DeathChestGUI;
import com.syrivik.deathreturnplus.manager.DeathChestManager;
import com.syrivik.deathreturnplus.model.DeathChest;
import com.syrivik.deathreturnplus.util.Components;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DeathReturnCommand implements CommandExecutor, TabCompleter {

    private final DeathReturnPlus plugin;
    private final DeathChestManager manager;
    private final DeathChestGUI gui;

    public DeathReturnCommand(DeathReturnPlus plugin) {
        this.plugin = plugin;
        // Needs plugin.chests() to be set already, so this command must be constructed after the
        // manager exists.
        this.manager = plugin.chests();
        this.gui = new DeathChestGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Locale.ROOT keeps the match independent of the server locale, so "RELOAD" or "Volver"
        // still reach the right case.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "help";

        // Any non-player sender ends up in this branch: only reload is allowed, still gated by
        // deathreturn.admin, and replies are plain strings rather than Components.
        if (!(sender instanceof Player p)) {
            if (sub.equals("reload")) {
                if (!sender.hasPermission("deathreturn.admin")) { sender.sendMessage("No tienes permiso."); return true; }
                plugin.reloadAll();
                sender.sendMessage("Recargado.");
                return true;
            }
            sender.sendMessage("Solo jugadores.");
            return true;
        }

        switch (sub) {
            case "help" -> help(p, label);
            case "volver" -> {
                if (!p.hasPermission("deathreturn.volver")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                boolean ok = manager.teleportToLastDeath(p);
                p.sendMessage(Component.text(ok ? "§aTeletransportado a tu última muerte." : "§cNo hay datos o deshabilitado."));
            }
            case "list" -> {
                if (!p.hasPermission("deathreturn.list")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                gui.open(p);
            }
            case "tpchest" -> {
                if (!p.hasPermission("deathreturn.tpchest")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                if (args.length < 2) { p.sendMessage(Component.text("§eUso: /" + label + " tpchest <shortId>")); return true; }
                // This is a case-insensitive match on shortId among the sender's own chests. If
                // two chests share an id, the first one wins, and a missing one ends the command
                // with a message.
                DeathChest dc = manager.getChests(p.getUniqueId()).stream().filter(c -> c.shortId().equalsIgnoreCase(args[1])).findFirst().orElse(null);
                if (dc == null) { p.sendMessage(Component.text("§cCofre no encontrado.")); return true; }
                boolean ok = manager.teleportToChest(p, dc);
                p.sendMessage(Component.text(ok ? "§aTeletransportado." : "§cDeshabilitado por config."));
            }
            case "whitelist" -> {
                if (!p.hasPermission("deathreturn.whitelist")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                // All three arguments after the subcommand are required, so args must hold at
                // least four entries. Any extra arguments are ignored.
                if (args.length < 4) { p.sendMessage(Component.text("§eUso: /" + label + " whitelist <add|remove> <shortId> <jugador>")); return true; }
                String action = args[1].toLowerCase(Locale.ROOT);
                String sid = args[2];
                String targetName = args[3];

                DeathChest dc = manager.getChests(p.getUniqueId()).stream().filter(c -> c.shortId().equalsIgnoreCase(sid)).findFirst().orElse(null);
                if (dc == null) { p.sendMessage(Component.text("§cCofre no encontrado.")); return true; }

                // A cached profile is tried first, falling back to getOfflinePlayer(String) for
                // names not in the cache.
                OfflinePlayer off = Bukkit.getOfflinePlayerIfCached(targetName);
                if (off == null) off = Bukkit.getOfflinePlayer(targetName);
                if (off.getUniqueId() == null) { p.sendMessage(Component.text("§cJugador inválido.")); return true; }

                // An unknown action prints its own error and yields false, so the player also sees
                // the no-changes message after it. add and remove report whether the whitelist
                // actually changed.
                boolean changed = switch (action) {
                    case "add" -> manager.addWhitelist(dc, off.getUniqueId());
                    case "remove" -> manager.removeWhitelist(dc, off.getUniqueId());
                    default -> { p.sendMessage(Component.text("§cAcción inválida (add/remove).")); yield false; }
                };
                if (changed) p.sendMessage(Component.text("§aActualizado."));
                else p.sendMessage(Component.text("§eSin cambios."));
            }
            case "remove" -> {
                if (!p.hasPermission("deathreturn.remove")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                if (args.length < 2) { p.sendMessage(Component.text("§eUso: /" + label + " remove <shortId>")); return true; }
                String sid = args[1];
                DeathChest dc = manager.getChests(p.getUniqueId()).stream().filter(c -> c.shortId().equalsIgnoreCase(sid)).findFirst().orElse(null);
                if (dc == null) { p.sendMessage(Component.text("§cCofre no encontrado.")); return true; }
                // The true flag and the "removed" reason go straight to the manager, and this
                // branch sends no message of its own.
                manager.removeChest(dc, true, "removed");
            }
            case "reload" -> {
                if (!p.hasPermission("deathreturn.admin")) { p.sendMessage(Component.text("§cSin permiso.")); return true; }
                plugin.reloadAll();
                p.sendMessage(Component.text("§aRecargado."));
            }
            // Any unrecognised subcommand shows the help text instead of an error.
            default -> help(p, label);
        }
        // Always true, so Bukkit never echoes the usage text for this command.
        return true;
    }

    private void help(Player p, String label) {
        // Each line is formatted with the label the player actually typed, so the help text shows
        // the alias they used.
        p.sendMessage(Components.legacy(
                "§6§lDeathReturnPlus §7- Comandos\n" +
                "§e/%s volver §7- TP a última muerte\n".formatted(label) +
                "§e/%s list §7- Abrir GUI de cofres\n".formatted(label) +
                "§e/%s tpchest <id> §7- TP a cofre\n".formatted(label) +
                "§e/%s whitelist <add|remove> <id> <jugador> §7- Gestor de whitelist\n".formatted(label) +
                "§e/%s remove <id> §7- Eliminar tu cofre\n".formatted(label) +
                "§e/%s reload §7- Recargar configuración (admin)\n".formatted(label)
        ));
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command cmd, String label, String[] args) {
        // Non-player senders get no suggestions, since chest ids belong to a player.
        if (!(s instanceof Player p)) return Collections.emptyList();
        // The full subcommand list is returned without filtering by what has been typed so far.
        if (args.length == 1) return Arrays.asList("help", "volver", "list", "tpchest", "whitelist", "remove", "reload");
        // args.length counts the argument being typed, so length 2 means the chest id is being
        // entered for tpchest or remove.
        if (args.length == 2 && (args[0].equalsIgnoreCase("tpchest") || args[0].equalsIgnoreCase("remove"))) {
            return manager.getChests(p.getUniqueId()).stream().map(DeathChest::shortId).collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("whitelist")) {
            return Arrays.asList("add", "remove");
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("whitelist")) {
            // Devuelve IDs de cofres para autocompletar
            return manager.getChests(p.getUniqueId()).stream().map(DeathChest::shortId).collect(Collectors.toList());
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("whitelist")) {
            // nombres de jugadores online
            return null; // que Bukkit autocomplete por defecto jugadores
        }
        return Collections.emptyList();
    }
}
