// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package standin;

import static standin.StandInServer.print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Blocks by coordinates, AIR where nothing was set, and the entities spawned in the world. */
public class StandInWorld implements World {
    record StandInChunk(World world, int x, int z) implements Chunk {}
    record State(Location getLocation, Material getType) implements BlockState {}
    record ChestState(Location getLocation, Inventory getInventory) implements Chest {
        @Override public Material getType() { return Material.CHEST; }
    }

    public final List<ArmorStand> entities = new ArrayList<>();
    /** The stacks that fell on the ground. */
    public final List<ItemStack> dropped = new ArrayList<>();
    private final Map<String, StandInBlock> blocks = new HashMap<>();
    private final String name;

    StandInWorld(String name) { this.name = name; }

    @Override public String getName() { return name; }

    @Override
    public Block getBlockAt(Location l) {
        return blocks.computeIfAbsent(l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ(),
                k -> new StandInBlock(new Location(this, l.getBlockX(), l.getBlockY(), l.getBlockZ())));
    }

    @Override
    public Chunk getChunkAt(Location l) { return new StandInChunk(this, l.getBlockX() >> 4, l.getBlockZ() >> 4); }

    /** Only armor stands are spawned here. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        StandInArmorStand stand = new StandInArmorStand(location.clone());
        // Asking for any class other than an armor stand type fails this cast with a
        // ClassCastException, whereas Bukkit spawns an entity of the requested class.
        T entity = clazz.cast(stand);
        if (function != null) function.accept(entity);
        entities.add(stand);
        print("spawned ArmorStand '" + StandInServer.plain(stand.name) + "' at " + location);
        return entity;
    }

    /**
     * Does nothing in this stub, whereas Bukkit shows the particles to nearby players.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {}
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
        print("dropped on the ground: " + StandInServer.describe(item) + " at " + location);
        // The returned item sits at the exact location and is not added to entities, whereas
        // Bukkit spawns a real item entity with a small random offset.
        return new StandInItem(location.clone());
    }

    /**
     * Does nothing in this stub, whereas Bukkit plays the sound to nearby players.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}

    /** A CHEST block holds a 27-slot inventory; setting another type discards it. */
    static class StandInBlock implements Block {
        private final Location location;
        private Material type = Material.AIR;
        private StandInInventory inventory;

        StandInBlock(Location location) { this.location = location; }

        @Override public Material getType() { return type; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public BlockState getState() { return inventory != null ? (Chest) inventory.holder : new State(getLocation(), type); }

        @Override
        public void setType(Material type) {
            this.type = type;
            inventory = null;
            if (type == Material.CHEST) {
                inventory = new StandInInventory(27, null, Component.text("Chest"));
                inventory.holder = new ChestState(getLocation(), inventory);
            }
            print("block " + location + (type.isAir() ? " cleared" : " set to " + type));
        }
    }

    static class StandInItem implements Item {
        private Location location;

        StandInItem(Location location) { this.location = location; }

        @Override public Location getLocation() { return location.clone(); }
        @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    }

    class StandInArmorStand implements ArmorStand {
        private Location location;
        private Component name;
        private boolean dead;
        public boolean invisible, marker, nameVisible, gravity = true, small, invulnerable, ai = true;

        StandInArmorStand(Location location) { this.location = location; }

        @Override public Location getLocation() { return location.clone(); }
        @Override public boolean teleport(Location to) { location = to.clone(); return true; }
        @Override public void setInvisible(boolean invisible) { this.invisible = invisible; }
        @Override public void setMarker(boolean marker) { this.marker = marker; }
        @Override public void setCustomNameVisible(boolean visible) { this.nameVisible = visible; }
        @Override public void customName(Component name) { this.name = name; }
        @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
        @Override public void setSmall(boolean small) { this.small = small; }
        @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
        @Override public void setAI(boolean ai) { this.ai = ai; }
        @Override public boolean isDead() { return dead; }

        @Override
        public void remove() {
            dead = true;
            entities.remove(this);
            print("removed ArmorStand '" + StandInServer.plain(name) + "'");
        }
    }
}
