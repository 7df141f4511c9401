// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_PLING, ENTITY_ITEM_BREAK, ENTITY_WITHER_SPAWN }
