/*
 * Value record of one death: the player's UUID, where it happened and when. All fields are final
 * and set only by the constructor.
 */
package com.syrivik.deathreturnplus.model;

import java.time.Instant;
import java.util.UUID;

import org.bukkit.Location;

public class DeathRecord {
    private final UUID player;
    private final Location location;
    private final Instant when;

    public DeathRecord(UUID player, Location location, Instant when) {
        this.player = player;
        this.location = location;
        this.when = when;
    }
    public UUID getPlayer() { return player; }
    public Location getLocation() { return location; }
    public Instant getWhen() { return when; }
}
