// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Chest extends BlockState, InventoryHolder {}
