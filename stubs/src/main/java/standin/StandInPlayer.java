// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package standin;

import static standin.StandInServer.print;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** An online player; keeps every message it receives. */
public class StandInPlayer implements Player {
    public final List<String> messages = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInInventory inventory = new StandInInventory(41, this, Component.text("Inventory"));
    Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private Location compassTarget;
    private InventoryView openView;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // Always the offline-mode UUID; an online-mode server gives the account's UUID instead.
        this.id = offlineId(name);
    }

    /** The UUID that a server in offline mode gives a name. */
    static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public Location getCompassTarget() { return compassTarget; }
    @Override public void setCompassTarget(Location target) { compassTarget = target.clone(); }
    /**
     * Does nothing; Paper plays the sound to this player.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}
    @Override public boolean hasPermission(String permission) { return server.permitted(op, permission); }
    @Override public void sendMessage(String message) { StandInServer.receive(messages, name, message); }
    @Override public void sendMessage(Component message) { sendMessage(StandInServer.plain(message)); }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        print(name + " teleported to " + to);
        return true;
    }

    /** The view this player has open, or null. */
    public InventoryView getOpenInventory() { return openView; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Fires no InventoryOpenEvent, which Paper's openInventory does; the server's open step
        // fires it beforehand.
        openView = ((StandInInventory) inventory).view(this);
        print(name + " opened '" + StandInServer.plain(openView.title()) + "'");
        StandInServer.printItems(inventory);
        return openView;
    }

    @Override
    public void closeInventory() {
        // Fires no InventoryCloseEvent, which Paper's closeInventory does.
        if (openView != null) print(name + " closed '" + StandInServer.plain(openView.title()) + "'");
        openView = null;
    }
}
