// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component displayName);
    List<String> getLore();
    void setLore(List<String> lore);
    ItemMeta clone();
}
