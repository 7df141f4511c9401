// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Paper's InventoryEvent holds no cancel flag; here both subclasses that are cancellable share it. */
public abstract class InventoryEvent extends Event implements Cancellable {
    private final InventoryView view;
    private boolean cancelled;

    protected InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
