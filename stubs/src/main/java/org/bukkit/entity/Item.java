// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.entity;

public interface Item extends Entity {}
