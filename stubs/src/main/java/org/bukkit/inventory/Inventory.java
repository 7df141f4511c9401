// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void clear();
    InventoryHolder getHolder();
    Location getLocation();
}
