// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of item stacks, empty ones null; a player's inventory takes added items in its 36 storage slots. */
public class StandInInventory implements PlayerInventory {
    /**
     * Every inventory here, chests too, is a PlayerInventory; Paper's chest inventories are not.
     */
    record View(Inventory getTopInventory, HumanEntity getPlayer, Component title) implements InventoryView {}

    private final ItemStack[] items;
    InventoryHolder holder;
    final Component title;

    StandInInventory(int size, InventoryHolder holder, Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public InventoryView view(HumanEntity viewer) { return new View(this, viewer, title); }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    /**
     * Null for a player's inventory, for which Paper gives the player's location.
     */
    @Override public Location getLocation() { return holder instanceof BlockState state ? state.getLocation() : null; }

    /** Fills similar stacks up to their limit, then empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int slots = holder instanceof HumanEntity ? 36 : items.length;
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack throws NullPointerException here; Paper rejects it with
            // IllegalArgumentException.
            int left = stack.getAmount(), max = stack.getMaxStackSize();
            for (int s = 0; s < slots && left > 0; s++) {
                if (items[s] == null || !items[s].isSimilar(stack)) continue;
                int moved = Math.max(0, Math.min(left, max - items[s].getAmount()));
                items[s].setAmount(items[s].getAmount() + moved);
                left -= moved;
            }
            for (int s = 0; s < slots && left > 0; s++) {
                if (items[s] != null) continue;
                items[s] = stack.clone();
                items[s].setAmount(Math.min(left, max));
                left -= items[s].getAmount();
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
