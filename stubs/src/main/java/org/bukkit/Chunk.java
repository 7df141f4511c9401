// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit;

/** A 16 by 16 column of the world; two are equal when they stand at the same place. */
public interface Chunk {}
