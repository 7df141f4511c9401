/*
 * Each test gets a fresh StandInServer on an empty temporary plugins folder, then drives it with
 * script lines through run and server.step, or with hand-built events. Results are checked through
 * the world's blocks and entities, chest inventories, the plugin's chest store and the last chat
 * message. Most assertions rely on the layout these asserts show: a death by Steve fills chests at
 * (-3, 64, -3) and then (-3, 64, -2). A config edit takes effect only once the console reload in
 * config has run.
 */
package com.syrivik.deathreturnplus;

import static org.junit.jupiter.api.Assertions.*;

import com.syrivik.deathreturnplus.model.DeathChest;
import com.syrivik.deathreturnplus.util.Components;
import com.syrivik.deathreturnplus.util.Holograms;
import com.syrivik.deathreturnplus.util.TimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInServer;

/** Boots the plug-in in the stand-in server as the start does, then plays each job as players would. */
class DeathReturnPlusTest {
    /**
     * JUnit gives each test its own empty folder; calling enable() again inside a test reuses it,
     * which is how the restart test reads the saved files back.
     */
    @TempDir File plugins;
    StandInServer server;
    DeathReturnPlus plugin;
    StandInPlayer steve;

    /**
     * Runs before every test, so no chests, players or config edits carry over; Steve is the only
     * player unless a test joins another.
     */
    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer();
        plugin = (DeathReturnPlus) server.load(plugins);
        steve = server.join("Steve");
    }

    /**
     * Stops whichever server is current, including the second one the restart test boots.
     */
    @AfterEach
    void disable() { server.stop(); }

    /**
     * Each line is one script step, such as a console command, "Steve /..." for a command typed by
     * Steve, or give, die, tick, setblock and click.
     */
    void run(String... lines) { for (String line : lines) server.step(line); }
    /**
     * Throws IndexOutOfBoundsException if the player has had no message yet.
     */
    String last(StandInPlayer p) { return p.messages.get(p.messages.size() - 1); }
    Material type(int x, int y, int z) { return new Location(server.world, x, y, z).getBlock().getType(); }
    Inventory chestAt(int x, int y, int z) { return ((Chest) new Location(server.world, x, y, z).getBlock().getState()).getInventory(); }
    /**
     * Counts occupied slots, not items: seven swords with a stack size of one make seven, while
     * five diamonds make one.
     */
    long stacks(Inventory inv) { return Arrays.stream(inv.getContents()).filter(Objects::nonNull).count(); }
    List<DeathChest> chests() { return plugin.chests().getChests(steve.getUniqueId()); }
    /**
     * Short id of the first chest in Steve's list; it throws when he has none, so call it only
     * after a death has made one.
     */
    String sid() { return chests().get(0).shortId(); }

    /** Edits config.yml as an admin would, then reloads it from the console. */
    void config(String path, Object value) throws Exception {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set(path, value);
        yml.save(file);
        // Without this reload the plugin keeps the values it read earlier; the console's
        // "Recargado." reply comes from this step.
        run("deathreturn reload");
    }

    @Test
    void enableWritesConfigAndDisableSavesDataAndRemovesHolograms() {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        run("Steve /deathreturn");
        assertTrue(last(steve).contains("/deathreturn volver"));
        run("give Steve DIAMOND 5", "die Steve");
        // One death with items makes two chests here, and the world then holds four entities,
        // which stop() must remove.
        assertEquals(4, server.world.entities.size());
        server.stop();
        assertTrue(new File(plugin.getDataFolder(), "data/deathchests.yml").isFile());
        assertTrue(new File(plugin.getDataFolder(), "data/deaths.yml").isFile());
        assertTrue(server.world.entities.isEmpty());
    }

    @Test
    void deathPutsTheInventoryInProtectedChests() {
        run("give Steve DIAMOND 5", "give Steve STONE 3");
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).toList());
        // Built by hand so the test keeps the drops list and can see the listener empty it and
        // zero the 7 experience points.
        PlayerDeathEvent e = new PlayerDeathEvent(steve, drops, 7);
        server.callEvent(e);
        // Each of the two stacks goes to its own chest in order: diamonds at z -3, stone at z -2.
        assertEquals(Material.CHEST, type(-3, 64, -3));
        assertEquals(Material.CHEST, type(-3, 64, -2));
        assertEquals(Material.DIAMOND, chestAt(-3, 64, -3).getItem(0).getType());
        assertEquals(Material.STONE, chestAt(-3, 64, -2).getItem(0).getType());
        assertEquals(0, stacks(steve.getInventory()));
        assertTrue(e.getDrops().isEmpty());
        assertEquals(0, e.getDroppedExp());
        assertEquals(List.of(steve.getUniqueId()), List.copyOf(chests().get(0).getWhitelist()));
        assertEquals(3, steve.messages.size());
        assertTrue(steve.messages.get(0).contains("durante 10 minutos"));
        assertEquals(4, server.world.entities.size());
        assertEquals(0.5, steve.getCompassTarget().getX());
    }

    @Test
    void chestsExpireAfterTheirDuration() {
        // The default 10 minutes are 600 s × 20 ticks = 12000 ticks: at 11960 the chest still
        // stands, and 40 ticks later it and its entities are gone.
        run("give Steve DIAMOND 5", "die Steve", "tick 11960");
        assertEquals(Material.CHEST, type(-3, 64, -3));
        run("tick 40");
        assertEquals(Material.AIR, type(-3, 64, -3));
        assertEquals(Material.AIR, type(-3, 64, -2));
        assertTrue(server.world.entities.isEmpty());
        assertTrue(chests().isEmpty());
        assertEquals("§cTus cofres han desaparecido.", last(steve));
    }

    @Test
    void helpForNoOrUnknownSubAndConsoleOnlyReload() {
        // An unknown subcommand prints the same help as none does; list from the console gets the
        // players-only reply.
        run("Steve /deathreturn nada");
        assertTrue(last(steve).startsWith("§6§lDeathReturnPlus"));
        run("deathreturn list");
        assertEquals("Solo jugadores.", server.console.messages.get(0));
    }

    @Test
    void volverTeleportsToTheLastDeathAboveFilledBlocks() throws Exception {
        // Before any death there is no stored spot, and the same reply covers the feature being
        // turned off below.
        run("Steve /deathreturn volver");
        assertEquals("§cNo hay datos o deshabilitado.", last(steve));
        // Stone at y 64 and 65 on the death column pushes the landing to y 66, the first free
        // block above.
        run("die Steve", "move Steve 40 64 40", "setblock 0 64 0 STONE", "setblock 0 65 0 STONE", "Steve /deathreturn volver");
        assertEquals("§aTeletransportado a tu última muerte.", last(steve));
        assertEquals(66, steve.getLocation().getBlockY());
        assertEquals(0, steve.getLocation().getBlockX());
        config("features.tp-to-death", false);
        run("Steve /deathreturn volver");
        assertEquals("§cNo hay datos o deshabilitado.", last(steve));
    }

    @Test
    void listShowsOneIconPerChest() {
        // Even the first death, with nothing in the inventory, makes a chest record, so the view
        // shows two icons; the first icon lists 2 locations.
        run("die Steve", "give Steve STONE", "die Steve", "Steve /deathreturn list");
        Inventory view = steve.getOpenInventory().getTopInventory();
        assertEquals(2, stacks(view));
        ItemMeta icon = view.getItem(0).getItemMeta();
        assertEquals("§6Cofre #" + sid(), Components.plain(icon.displayName()));
        assertEquals("§7Ubicaciones: §f2", icon.getLore().get(0));
        assertEquals("§7Protegido: §fSí", icon.getLore().get(2));
    }

    @Test
    void listClicksTeleportOrPrintCoordinatesAndAreAllCancelled() {
        // A left click on the first icon teleports to x -2, y 65 and keeps the view open; a click
        // on empty slot 5 is still cancelled; a right click prints the chest's coordinates and
        // closes the view.
        run("die Steve", "Steve /deathreturn list", "click Steve 0 left");
        assertEquals(-2.0, steve.getLocation().getX());
        assertEquals(65.0, steve.getLocation().getY());
        assertNotNull(steve.getOpenInventory().getTopInventory().getItem(0));
        InventoryClickEvent empty = new InventoryClickEvent(steve.getOpenInventory(), 5, false);
        server.callEvent(empty);
        assertTrue(empty.isCancelled());
        run("click Steve 0 right");
        assertEquals("§bCofre en: X:-3 Y:64 Z:-3", last(steve));
        assertNull(steve.getOpenInventory());
    }

    @Test
    void tpchestTeleportsToAChestById() {
        run("die Steve");
        // A known short id teleports, an unknown id of the same length is reported, and a missing
        // id prints the usage line.
        run("Steve /deathreturn tpchest " + sid());
        assertEquals("§aTeletransportado.", last(steve));
        assertEquals(-2.0, steve.getLocation().getZ());
        run("Steve /deathreturn tpchest 00000000");
        assertEquals("§cCofre no encontrado.", last(steve));
        run("Steve /deathreturn tpchest");
        assertEquals("§eUso: /deathreturn tpchest <shortId>", last(steve));
    }

    @Test
    void whitelistAddsAndRemovesPlayers() {
        StandInPlayer alex = server.join("Alex");
        run("die Steve");
        run("Steve /deathreturn whitelist add " + sid() + " Alex");
        assertEquals("§aActualizado.", last(steve));
        assertTrue(chests().get(0).getWhitelist().contains(alex.getUniqueId()));
        run("Steve /deathreturn whitelist remove " + sid() + " Alex");
        assertEquals("§aActualizado.", last(steve));
        assertFalse(chests().get(0).getWhitelist().contains(alex.getUniqueId()));
        // An action other than add or remove prints the error and then "Sin cambios.", so the last
        // two messages are both checked.
        run("Steve /deathreturn whitelist give " + sid() + " Alex");
        assertEquals(List.of("§cAcción inválida (add/remove).", "§eSin cambios."), steve.messages.subList(steve.messages.size() - 2, steve.messages.size()));
        run("Steve /deathreturn whitelist remove " + sid() + " Steve");
        assertEquals("§eSin cambios.", last(steve));
        assertTrue(chests().get(0).getWhitelist().isEmpty());
    }

    @Test
    void removeClearsTheChest() {
        run("die Steve");
        run("Steve /deathreturn remove " + sid());
        assertEquals(Material.AIR, type(-3, 64, -3));
        assertTrue(chests().isEmpty());
        run("Steve /deathreturn list");
        assertEquals(0, stacks(steve.getOpenInventory().getTopInventory()));
        // The removed chest was made at tick 0 and would expire at 12000; the new one, made at
        // 6000, must still stand at 12020, so the removed chest's expiry must not take the new
        // chest at the same spot.
        run("tick 6000", "die Steve", "tick 6020");
        assertEquals(Material.CHEST, type(-3, 64, -3));
        assertEquals(1, chests().size());
    }

    @Test
    void reloadByOpsAndConsoleOnly() throws Exception {
        StandInPlayer alex = server.join("Alex");
        // Alex is not op and is refused; once op, Steve succeeds; config then reloads from the
        // console with a 1 minute duration, which the next death message shows.
        run("Alex /deathreturn reload");
        assertEquals("§cSin permiso.", last(alex));
        run("op Steve", "Steve /deathreturn reload");
        assertEquals("§aRecargado.", last(steve));
        config("chest.duration-minutes", 1);
        assertTrue(server.console.messages.contains("Recargado."));
        run("die Steve");
        assertTrue(steve.messages.stream().anyMatch(m -> m.contains("durante 1 minutos")));
    }

    @Test
    void tabCompletesEachArgument() {
        run("die Steve");
        // Seven subcommand names for an empty first argument.
        assertEquals(7, server.tabComplete(steve, "deathreturn ").size());
        assertEquals(List.of(sid()), server.tabComplete(steve, "deathreturn tpchest "));
        assertEquals(List.of(sid()), server.tabComplete(steve, "deathreturn remove "));
        assertEquals(List.of("add", "remove"), server.tabComplete(steve, "deathreturn whitelist "));
        assertEquals(List.of(sid()), server.tabComplete(steve, "deathreturn whitelist add "));
        server.join("Alex");
        // A fourth argument completes online player names by prefix, so "A" gives Alex.
        assertEquals(List.of("Alex"), server.tabComplete(steve, "deathreturn whitelist add x A"));
        // Subcommands that take no further arguments offer nothing rather than player names.
        assertEquals(List.of(), server.tabComplete(steve, "deathreturn volver x"));
        // The console is offered nothing at all.
        assertEquals(List.of(), server.tabComplete(server.console, "deathreturn "));
    }

    @Test
    void protectionKeepsOthersOutAndLetsTheOwnerCollect() {
        StandInPlayer alex = server.join("Alex");
        // Alex is not on the whitelist, so opening is refused both through the script and through
        // a raw InventoryOpenEvent, and breaking is refused too.
        run("give Steve DIAMOND 5", "die Steve", "open Alex -3 64 -3");
        assertEquals("§cEste cofre de muerte está protegido.", last(alex));
        assertNull(alex.getOpenInventory());
        InventoryOpenEvent open = new InventoryOpenEvent(((StandInInventory) chestAt(-3, 64, -3)).view(alex));
        server.callEvent(open);
        assertTrue(open.isCancelled());
        run("break Alex -3 64 -3");
        assertEquals("§cNo puedes romper un cofre de muerte protegido.", last(alex));
        assertEquals(Material.CHEST, type(-3, 64, -3));
        // The owner's open moves the five diamonds into his inventory and leaves the chest empty.
        run("open Steve -3 64 -3");
        assertEquals("§aRecuperaste tus objetos.", last(steve));
        assertEquals(5, steve.getInventory().getItem(0).getAmount());
        assertEquals(0, stacks(chestAt(-3, 64, -3)));
        // The owner breaking the second chest clears the first block as well and drops the stored
        // chest.
        run("break Steve -3 64 -2");
        assertEquals(Material.AIR, type(-3, 64, -3));
        assertTrue(chests().isEmpty());
    }

    @Test
    void chunkLoadRecreatesRemovedHolograms() {
        run("die Steve");
        // With the holograms removed by hand, loading a far chunk spawns nothing; only loading the
        // chunk with the chests brings the four entities back.
        Holograms.remove(chests().get(0));
        run("chunk 100 100");
        assertTrue(server.world.entities.isEmpty());
        run("chunk -3 -3");
        assertEquals(4, server.world.entities.size());
    }

    @Test
    void chestsAndDeathsSurviveARestartAndBadEntriesAreSkipped() throws Exception {
        // Alex joins first so that whitelist add can find him before the restart.
        run("join Alex", "die Steve");
        run("Steve /deathreturn whitelist add " + sid() + " Alex");
        DeathChest before = chests().get(0);
        server.stop();
        File data = new File(plugin.getDataFolder(), "data/deathchests.yml");
        // Appends an entry whose owner is not a UUID; after the restart only the one real chest
        // may be loaded.
        Files.writeString(data.toPath(), Files.readString(data.toPath()) + "  bad:\n    owner: nobody\n");
        // Boots a new server on the same temporary folder, which reads the saved files back.
        enable();
        DeathChest after = chests().get(0);
        assertEquals(1, plugin.chests().getAllChests().size());
        assertEquals(before.getId(), after.getId());
        assertEquals(before.getWhitelist(), after.getWhitelist());
        assertTrue(after.isProtected() && after.isVacuumPickup());
        // Index 1 is the second chest at (-3, 64, -2), so locations keep their order through save
        // and load.
        assertEquals(-3, after.getChestLocations().get(1).getBlockX());
        assertEquals(-2, after.getChestLocations().get(1).getBlockZ());
        // The last death spot survives the restart as well, so volver still works.
        run("Steve /deathreturn volver");
        assertEquals("§aTeletransportado a tu última muerte.", last(steve));
    }

    @Test
    void placementTakesOnlyAirWithinTheRadiusAndClampsTheCount() throws Exception {
        // CAVE_AIR at the first spot is skipped, even though Material.isAir counts it, which moves
        // both chests to z -2 and -1.
        run("setblock -3 64 -3 CAVE_AIR", "die Steve");
        assertEquals(List.of(-2, -1), chests().get(0).getChestLocations().stream().map(Location::getBlockZ).toList());
        // A count of 5 still yields only 2 locations here.
        config("placement.chest-count", 5);
        run("die Steve");
        assertEquals(2, chests().get(1).getChestLocations().size());
        // A count of 0 is raised to 1; with radius 0 and stone at the death block, the chest goes
        // one block up to y 65.
        config("placement.chest-count", 0);
        config("placement.search-radius", 0);
        run("setblock 0 64 0 STONE", "die Steve");
        assertEquals(65, chests().get(2).getChestLocations().get(0).getBlockY());
        assertEquals(1, chests().get(2).getChestLocations().size());
        // With radius 0 and that spot already taken by a chest, two chests find no room: the
        // no-space message comes second to last, the diamonds drop into the world and no record is
        // added.
        config("placement.chest-count", 2);
        run("give Steve DIAMOND 5", "die Steve");
        assertEquals("§cNo hay espacio para colocar cofres.", steve.messages.get(steve.messages.size() - 2));
        assertEquals(Material.DIAMOND, server.world.dropped.get(0).getType());
        assertEquals(3, chests().size());
        // A spectator's death makes no chest even after the spot has been cleared.
        steve.setGameMode(GameMode.SPECTATOR);
        run("setblock 0 65 0 AIR", "die Steve");
        assertEquals(3, chests().size());
    }

    @Test
    void itemsAreSplitEvenlyOrFilledInOrder() throws Exception {
        // Swords stack to 1, so seven swords are seven stacks, split 4 and 3 over the two chests.
        run("give Steve IRON_SWORD 7", "die Steve");
        assertEquals(4, stacks(chestAt(-3, 64, -3)));
        assertEquals(3, stacks(chestAt(-3, 64, -2)));
        config("items.split-evenly", false);
        // Filling in order puts 27 stacks in the first chest, its full size, and the 3 left over
        // in the second.
        run("give Steve IRON_SWORD 30", "die Steve");
        List<Location> locs = chests().get(1).getChestLocations();
        assertEquals(27, stacks(((Chest) locs.get(0).getBlock().getState()).getInventory()));
        assertEquals(3, stacks(((Chest) locs.get(1).getBlock().getState()).getInventory()));
        // With a single chest, the 3 stacks past 27 are dropped in the world.
        config("placement.chest-count", 1);
        run("give Steve IRON_SWORD 30", "die Steve");
        assertEquals(3, server.world.dropped.size());
    }

    @Test
    void timeIsShownInMinutesAndSecondsAndCountedInWholeSecondsOfTicks() {
        // 125 s is 2 min 5 s; under a minute, only seconds are shown.
        assertEquals("2m 5s", TimeUtil.pretty(125));
        assertEquals("45s", TimeUtil.pretty(45));
        // 90.9 s counts as 90 whole seconds, so 90 × 20 = 1800 ticks; a time already past gives 20
        // ticks, one second.
        assertEquals(1800, TimeUtil.ticksUntil(Instant.now().plusMillis(90_900)));
        assertEquals(20, TimeUtil.ticksUntil(Instant.now().minusSeconds(5)));
    }
}
