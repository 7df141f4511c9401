// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int slot, boolean rightClick) {
        super(view);
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    /**
     * Top inventory only; in Paper the clicked slot may be the player's.
     */
    public ItemStack getCurrentItem() { return getInventory().getItem(slot); }
    public boolean isLeftClick() { return !rightClick; }
    public boolean isRightClick() { return rightClick; }
}
