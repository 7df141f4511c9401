/*
 * Holds the state of one death chest: who owns it, where its chest blocks are, when it was made
 * and when it expires, its protection and vacuum-pickup flags, a whitelist of player UUIDs, and
 * scheduling data for a task. Expiry is checked against the current clock on each call. The
 * getters return the stored list and set themselves, not copies, so changes callers make through
 * them change this chest.
 */
package com.syrivik.deathreturnplus.model;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;

public class DeathChest {
    private UUID id;
    private UUID owner;
    private List<Location> chestLocations;
    private Instant createdAt;
    private Instant expireAt;

    private boolean isProtected;
    private boolean vacuumPickup;
    /**
     * Starts as an empty set; setWhitelist stores the given set itself, so later changes to that
     * set show up here.
     */
    private Set<UUID> whitelist = new HashSet<>();

    private Instant taskScheduledAt;
    private long taskDelayTicks;

    public DeathChest(UUID id, UUID owner, List<Location> chestLocations, Instant createdAt, Instant expireAt) {
        this.id = id;
        this.owner = owner;
        this.chestLocations = chestLocations;
        this.createdAt = createdAt;
        this.expireAt = expireAt;
    }

    public UUID getId() { return id; }
    public UUID getOwner() { return owner; }
    public List<Location> getChestLocations() { return chestLocations; }
    public Instant getCreatedAt() { return createdAt; }
    public Instant getExpireAt() { return expireAt; }
    public boolean isProtected() { return isProtected; }
    public boolean isVacuumPickup() { return vacuumPickup; }
    public Set<UUID> getWhitelist() { return whitelist; }

    public void setProtected(boolean protect) { this.isProtected = protect; }
    public void setVacuumPickup(boolean vacuumPickup) { this.vacuumPickup = vacuumPickup; }
    public void setWhitelist(Set<UUID> whitelist) { this.whitelist = whitelist; }

    public void setTaskScheduledAt(Instant when) { this.taskScheduledAt = when; }
    public void setTaskDelayTicks(long ticks) { this.taskDelayTicks = ticks; }

    /**
     * Expiry is strict: at exactly expireAt this still returns false, and only afterwards true.
     */
    public boolean isExpired() { return Instant.now().isAfter(expireAt); }
    /**
     * The first 8 characters of the canonical UUID string are its first hex group, the part before
     * the first hyphen.
     */
    public String shortId() { return id.toString().substring(0, 8); }

    /**
     * True as soon as one chest location lies in the given chunk; an empty location list gives
     * false.
     */
    public boolean isInChunk(Chunk chunk) {
        return chestLocations.stream().anyMatch(loc -> loc.getChunk().equals(chunk));
    }
}
