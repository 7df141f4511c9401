// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name, version, main;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
}
