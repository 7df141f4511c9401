// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
