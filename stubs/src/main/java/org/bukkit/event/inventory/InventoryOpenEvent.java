// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent {
    public InventoryOpenEvent(InventoryView view) { super(view); }

    public HumanEntity getPlayer() { return getView().getPlayer(); }
}
