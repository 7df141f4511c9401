// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit;

public enum Material {
    AIR(64), CAVE_AIR(64), CHEST(64), DIAMOND(64), STONE(64), IRON_SWORD(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public boolean isAir() { return this == AIR || this == CAVE_AIR; }
    public int getMaxStackSize() { return maxStackSize; }
}
