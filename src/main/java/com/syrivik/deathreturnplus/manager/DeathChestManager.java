/*
 * Keeps every death chest in memory, grouped by owner UUID, along with each player's latest death
 * spot, and ties chest blocks, holograms and expiry timers to those records. handleDeath records
 * the death, turns nearby air blocks into chests, moves the player's inventory into them and
 * registers a DeathChest that at first only its owner may use. removeChest is the path that clears
 * blocks, the hologram and the registry entry, whether from expiry, breaking or removeAllFor.
 * saveAll and loadAll write and read both maps as YAML under the data folder; loadAll sets no
 * timers, so rescheduleAllExpirations must follow it.
 */
package com.syrivik.deathreturnplus.manager;

import com.syrivik.deathreturnplus.DeathReturnPlus;
import com.syrivik.deathreturnplus.model.DeathChest;
import com.syrivik.deathreturnplus.model.DeathRecord;
import com.syrivik.deathreturnplus.util.Holograms;
import com.syrivik.deathreturnplus.util.Serializers;
import com.syrivik.deathreturnplus.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class DeathChestManager {
  private final DeathReturnPlus plugin;
  /**
   * Owner UUID to that owner's chests; the map is concurrent but each list is a plain ArrayList,
   * and getChests hands out the live list.
   */
  private final Map<UUID, List<DeathChest>> byOwner = new ConcurrentHashMap<>();
  /**
   * Only the most recent death per player is kept; each handleDeath overwrites the previous
   * record.
   */
  private final Map<UUID, DeathRecord> lastDeath = new ConcurrentHashMap<>();
  /**
   * Set in the constructor to deathchests.yml and deaths.yml in the data subfolder; saveAll
   * rewrites each file whole.
   */
  private File chestFile, deathFile;

  private long chestDurationTicks;
  /**
   * Cached copies of config options; some methods here read the same keys straight from the
   * config, so a config change made without reloadSettings reaches those first.
   */
  private boolean protectChests, compassToDeath, useHolograms, blockBreakAllowedOwner, tpToChestAllowed, tpToDeathAllowed, vacuumPickup, splitEvenly;
  private int searchRadius, chestCount;

  /**
   * Settings are read first; the data directory is created if absent, but neither file is read
   * until loadAll runs.
   */
  public DeathChestManager(DeathReturnPlus plugin){
    this.plugin=plugin;
    reloadSettings();
    File dataDir = new File(plugin.getDataFolder(), "data");
    if(!dataDir.exists()) dataDir.mkdirs();
    chestFile = new File(dataDir, "deathchests.yml");
    deathFile = new File(dataDir, "deaths.yml");
  }

  public void reloadSettings(){
    long minutes = plugin.getConfig().getLong("chest.duration-minutes", 10);
    // Minutes to ticks at 20 per second: the default 10 becomes 10*60*20 = 12000.
    this.chestDurationTicks = minutes*60L*20L;
    this.protectChests = plugin.getConfig().getBoolean("protection.enabled", true);
    this.compassToDeath = plugin.getConfig().getBoolean("features.compass-to-death", true);
    this.useHolograms = plugin.getConfig().getBoolean("features.holograms", true);
    this.blockBreakAllowedOwner = plugin.getConfig().getBoolean("protection.owner-can-break", true);
    this.tpToChestAllowed = plugin.getConfig().getBoolean("features.tp-to-chest", true);
    this.tpToDeathAllowed = plugin.getConfig().getBoolean("features.tp-to-death", true);
    this.vacuumPickup = plugin.getConfig().getBoolean("features.vacuum-pickup", true);
    this.splitEvenly = plugin.getConfig().getBoolean("items.split-evenly", true);
    this.searchRadius = plugin.getConfig().getInt("placement.search-radius", 3);
    // Clamped to 1 or 2 chests: a configured 0 yields 1 and 5 yields 2.
    this.chestCount = Math.max(1, Math.min(2, plugin.getConfig().getInt("placement.chest-count", 2)));
  }

  // ===== Muerte / creación de cofres =====
  public void handleDeath(Player player, List<ItemStack> drops, Location deathLoc){
    // Stored before any placement is tried, so the death spot is remembered even when no chest
    // fits.
    lastDeath.put(player.getUniqueId(), new DeathRecord(player.getUniqueId(), deathLoc, Instant.now()));

    // Intentar colocar cofres
    List<Location> placed = placeChestsNear(deathLoc, chestCount);
    // When no spot is found, this returns before the inventory or the drops are touched and no
    // DeathChest is registered, so the items fall as usual.
    if(placed.isEmpty()){
      player.sendMessage(Component.text(plugin.getConfig().getString("messages.no-space", "§cNo hay espacio para colocar cofres.")));
      return;
    }
    // Descartar la lista de drops recibida
    drops.clear();
    // Each chosen spot becomes a chest block here, in the order placeChestsNear found them, which
    // is also the order distributeItems fills them.
    List<Chest> chestBlocks = placed.stream().map(this::setChest).collect(Collectors.toList());

    distributeItems(chestBlocks, player.getInventory().getContents());
    // The inventory is emptied only after its contents were handed to the chests, since
    // distributeItems works from the array read above.
    player.getInventory().clear();

    // Expiry is now plus the configured duration passed through TimeUtil.minutesToSeconds, read
    // from the config here rather than from chestDurationTicks.
    DeathChest dc = new DeathChest(UUID.randomUUID(), player.getUniqueId(), placed, Instant.now(), Instant.now().plusSeconds(TimeUtil.minutesToSeconds(plugin.getConfig().getLong("chest.duration-minutes", 10))));
    dc.setProtected(protectChests);
    // The whitelist starts with just the owner and is a mutable HashSet, so addWhitelist and
    // removeWhitelist can change it.
    dc.setWhitelist(new HashSet<>(Collections.singletonList(player.getUniqueId())));
    dc.setVacuumPickup(vacuumPickup);
    // Registered before the timer is set, because the expiry task only removes chests it still
    // finds in the owner's list.
    byOwner.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(dc);

    scheduleExpiration(dc);

    String msg = plugin.getConfig().getString("messages.death-created", "§c☠ ¡Has muerto! Tus objetos están en cofres protegidos durante {minutes} minutos.");
    // The {minutes} placeholder takes the configured duration, so with 10 the default text reads
    // durante 10 minutos.
    player.sendMessage(Component.text(msg.replace("{minutes}", String.valueOf(plugin.getConfig().getLong("chest.duration-minutes", 10)))));
    player.playSound(deathLoc, Sound.ENTITY_WITHER_SPAWN, 1f, 1f);

    if(useHolograms) Holograms.spawnForChest(dc, "§6Cofre de "+player.getName(), "§7Expira en ~"+plugin.getConfig().getLong("chest.duration-minutes",10)+"m");

    for(Location l: placed){
      // Adding 0.5 on x and z centres the 12 smoke particles over the block, and 0.8 raises them
      // near its top.
      l.getWorld().spawnParticle(Particle.SMOKE, l.clone().add(0.5,0.8,0.5), 12, 0.35, 0.45, 0.35, 0.01);
      l.getWorld().playSound(l, Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
    }

    if(compassToDeath){
      // Any error from setting the compass is swallowed so it cannot interrupt handleDeath after
      // the chests already exist.
      try{
        player.setCompassTarget(deathLoc);
        player.sendMessage(Component.text(plugin.getConfig().getString("messages.compass-set", "§bTu brújula apunta a tu último lugar de muerte."), NamedTextColor.AQUA));
      }catch(Throwable ignored){}
    }
  }

  /**
   * Only blocks still of type CHEST become air, so a spot already replaced by something else is
   * left as is; then the hologram goes and the entry is dropped from the owner's list by id.
   */
  public void removeChest(DeathChest dc, boolean announceOwner, String reasonKey){
    for(Location l: dc.getChestLocations()){
      Block b = l.getBlock();
      if(b.getType()==Material.CHEST) b.setType(Material.AIR);
    }
    Holograms.remove(dc);
    List<DeathChest> list = byOwner.get(dc.getOwner());
    if(list!=null) list.removeIf(c -> c.getId().equals(dc.getId()));
    // With announcing on, only an online owner is told; the text comes from messages.<reasonKey>,
    // e.g. messages.expired, with a generic fallback.
    if(announceOwner){
      Player p = Bukkit.getPlayer(dc.getOwner());
      if(p!=null){
        String msg = plugin.getConfig().getString("messages."+reasonKey, "§cTus cofres han desaparecido.");
        p.sendMessage(Component.text(msg));
        p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
      }
    }
  }

  public void removeAllFor(UUID owner, boolean announceOwner){
    // Iterates a copy because removeChest edits the owner's list during the loop; each chest is
    // removed with the expired message.
    List<DeathChest> list = new ArrayList<>(byOwner.getOrDefault(owner, Collections.emptyList()));
    for(DeathChest dc: list) removeChest(dc, announceOwner, "expired");
  }

  /**
   * Both modes take stacks in the order of the contents array, with null slots filtered out first.
   */
  private void distributeItems(List<Chest> chests, ItemStack[] items){
    if(items==null || items.length==0) return;
    // Filtrar nulos
    List<ItemStack> toAdd = Arrays.stream(items).filter(Objects::nonNull).collect(Collectors.toList());
    if(toAdd.isEmpty()) return;
    // Even splitting applies only with more than one chest; a single chest falls through to the
    // sequential branch.
    if(splitEvenly && chests.size()>1){
      // Stacks per chest, rounded up: 7 stacks over 2 chests gives 4, so the first chest takes
      // stacks 0 to 3 and the second 4 to 6.
      int each = (int)Math.ceil((double) toAdd.size()/chests.size());
      int idx=0;
      for(Chest c: chests){
        for(int i=0;i<each && idx<toAdd.size();i++){
          c.getInventory().addItem(toAdd.get(idx++));
        }
      }
    } else {
      // Sequential mode fills the current chest until a stack does not fit, then carries on in the
      // next.
      Iterator<ItemStack> it = toAdd.iterator();
      for(Chest c: chests){
        while (it.hasNext()){
          ItemStack stack = it.next();
          HashMap<Integer, ItemStack> leftover = c.getInventory().addItem(stack);
          if(!leftover.isEmpty()){
            // pasar el primer leftover y lo restante al siguiente cofre
            Map.Entry<Integer,ItemStack> e = leftover.entrySet().iterator().next();
            // addItem was given one stack, so its leftover map holds that stack's overflow; it
            // goes first in a fresh list with every stack not yet tried, and the iterator is
            // swapped so the next chest starts there.
            List<ItemStack> pending = new ArrayList<>(Collections.singletonList(e.getValue()));
            it.forEachRemaining(pending::add);
            it = pending.iterator();
            break;
          }
        }
      }
      // Stacks that no chest took fall on the ground at the last chest.
      Location last = chests.get(chests.size()-1).getLocation();
      // When every stack fit, the iterator is already exhausted and nothing drops.
      it.forEachRemaining(s -> last.getWorld().dropItemNaturally(last, s));
    }
  }

  /**
   * Scans the death block's layer, then the one above, x outer and z inner from -searchRadius to
   * searchRadius, keeping the first count air blocks; radius 3 gives 7*7*2 = 98 candidates. The
   * result may be shorter than count, or empty.
   */
  private List<Location> placeChestsNear(Location center, int count){
    List<Location> result = new ArrayList<>();
    World w = center.getWorld();
    int placed=0;
    for(int dy=0; dy<=1 && placed<count; dy++){
      for(int dx=-searchRadius; dx<=searchRadius && placed<count; dx++){
        for(int dz=-searchRadius; dz<=searchRadius && placed<count; dz++){
          Location l = center.clone().add(dx, dy, dz);
          if(isAir(l)){
            result.add(l);
            placed++;
          }
        }
      }
    }
    return result;
  }

  /**
   * Only plain Material.AIR qualifies here, unlike safeTeleport, which uses Material.isAir().
   */
  private boolean isAir(Location l){ return l.getBlock().getType()==Material.AIR; }

  private Chest setChest(Location l){
    Block b=l.getBlock();
    b.setType(Material.CHEST);
    // The cast holds because the block was set to CHEST on the line above.
    return (Chest) b.getState();
  }

  public void scheduleExpiration(DeathChest dc){
    // The delay never drops below one tick, so a result of zero or less still schedules the task
    // for the next tick.
    long ticksLeft = Math.max(1, TimeUtil.ticksUntil(dc.getExpireAt()));
    new BukkitRunnable(){
      @Override public void run(){
        // A chest removed early is no longer listed, so its task leaves the spot and the owner alone.
        if(getChests(dc.getOwner()).contains(dc)) removeChest(dc, /*announce=*/true, "expired");
      }
    }.runTaskLater(plugin, ticksLeft);
    dc.setTaskScheduledAt(Instant.now());
    dc.setTaskDelayTicks(ticksLeft);
  }

  public void rescheduleAllExpirations(){
    // Queues a new task for each chest without cancelling earlier ones; if two fire, the first
    // removes the chest and the second no longer finds it in the owner's list.
    for(List<DeathChest> list: byOwner.values()){
      for(DeathChest dc: list){
        scheduleExpiration(dc);
      }
    }
  }

  /**
   * Returns the live list, so callers see later changes; an unknown owner gets an immutable empty
   * list.
   */
  public List<DeathChest> getChests(UUID owner){ return byOwner.getOrDefault(owner, Collections.emptyList()); }
  public Optional<DeathChest> getChestAt(Location loc){
    // Linear scan of every chest, matching on world and whole block coordinates, so any point
    // inside the block finds it; the first match wins.
    return byOwner.values().stream().flatMap(Collection::stream).filter(dc -> dc.getChestLocations().stream().anyMatch(l -> l.getWorld().equals(loc.getWorld()) && l.getBlockX()==loc.getBlockX() && l.getBlockY()==loc.getBlockY() && l.getBlockZ()==loc.getBlockZ())).findFirst();
  }
  public Optional<DeathRecord> getLastDeath(UUID uuid){ return Optional.ofNullable(lastDeath.get(uuid)); }

  public boolean addWhitelist(DeathChest dc, UUID uuid){ return dc.getWhitelist().add(uuid); }
  /**
   * The set removal runs first; the result is true only when the UUID was present and is not the
   * owner's.
   */
  public boolean removeWhitelist(DeathChest dc, UUID uuid){ return dc.getWhitelist().remove(uuid) && !uuid.equals(dc.getOwner()); }

  // ===== Persistencia =====
  public void saveAll(){
    // Entries are numbered 0, 1, 2 and so on across all owners, each storing its owner, so the
    // file holds one flat list.
    YamlConfiguration chestCfg = new YamlConfiguration();
    int i=0;
    for(Map.Entry<UUID, List<DeathChest>> e: byOwner.entrySet()){
      for(DeathChest dc: e.getValue()){
        chestCfg.set("chests."+i+".owner", e.getKey().toString());
        chestCfg.set("chests."+i+".id", dc.getId().toString());
        // Times are stored as epoch milliseconds and read back with Instant.ofEpochMilli.
        chestCfg.set("chests."+i+".createdAt", dc.getCreatedAt().toEpochMilli());
        chestCfg.set("chests."+i+".expireAt", dc.getExpireAt().toEpochMilli());
        chestCfg.set("chests."+i+".protected", dc.isProtected());
        chestCfg.set("chests."+i+".vacuumPickup", dc.isVacuumPickup());
        chestCfg.set("chests."+i+".whitelist", dc.getWhitelist().stream().map(UUID::toString).collect(Collectors.toList()));
        chestCfg.set("chests."+i+".locs", dc.getChestLocations().stream().map(Serializers::serializeLocation).collect(Collectors.toList()));
        i++;
      }
    }
    // A failed write is only logged, and the deaths file is still attempted.
    try{ chestCfg.save(chestFile);}catch(IOException ex){ plugin.getLogger().severe("No se pudo guardar deathchests.yml"); }

    YamlConfiguration deathsCfg = new YamlConfiguration();
    for(Map.Entry<UUID, DeathRecord> e: lastDeath.entrySet()){
      // Deaths are keyed by player UUID, one record each.
      deathsCfg.set("deaths."+e.getKey()+".when", e.getValue().getWhen().toEpochMilli());
      deathsCfg.set("deaths."+e.getKey()+".loc", Serializers.serializeLocation(e.getValue().getLocation()));
    }
    try{ deathsCfg.save(deathFile);}catch(IOException ex){ plugin.getLogger().severe("No se pudo guardar deaths.yml"); }
  }

  public void loadAll(){
    // Both maps are emptied first, so loading replaces the in-memory state rather than merging
    // into it.
    byOwner.clear(); lastDeath.clear();
    if(chestFile.exists()){
      YamlConfiguration chestCfg = YamlConfiguration.loadConfiguration(chestFile);
      if(chestCfg.contains("chests")){
        for(String key: chestCfg.getConfigurationSection("chests").getKeys(false)){
          // Each entry is parsed in its own try, so a malformed one, such as a missing owner or
          // locs, is logged and skipped while the rest still load.
          try{
            UUID owner = UUID.fromString(chestCfg.getString("chests."+key+".owner"));
            UUID id = UUID.fromString(chestCfg.getString("chests."+key+".id"));
            long created = chestCfg.getLong("chests."+key+".createdAt");
            long expire = chestCfg.getLong("chests."+key+".expireAt");
            // Missing protected or vacuumPickup flags default to true.
            boolean prot = chestCfg.getBoolean("chests."+key+".protected", true);
            boolean vac = chestCfg.getBoolean("chests."+key+".vacuumPickup", true);
            List<String> locsRaw = (List<String>) chestCfg.getList("chests."+key+".locs");
            List<Location> locs = locsRaw.stream().map(Serializers::deserializeLocation).collect(Collectors.toList());
            Set<UUID> wl = chestCfg.getStringList("chests."+key+".whitelist").stream().map(UUID::fromString).collect(Collectors.toSet());
            DeathChest dc = new DeathChest(id, owner, locs, Instant.ofEpochMilli(created), Instant.ofEpochMilli(expire));
            dc.setProtected(prot); dc.setVacuumPickup(vac); dc.setWhitelist(wl);
            byOwner.computeIfAbsent(owner, k->new ArrayList<>()).add(dc);
            // Holograms come back with a fixed label, and no expiry task is set here.
            if(useHolograms) Holograms.spawnForChest(dc, "§6Cofre de "+getName(owner), "§7Expira pronto");
          }catch(Exception ex){
            plugin.getLogger().warning("Entrada inválida en deathchests.yml: "+key);
          }
        }
      }
    }

    if(deathFile.exists()){
      YamlConfiguration deathsCfg = YamlConfiguration.loadConfiguration(deathFile);
      if(deathsCfg.contains("deaths")){
        for(String k: deathsCfg.getConfigurationSection("deaths").getKeys(false)){
          // Bad death entries are dropped silently, unlike chest entries, which are logged.
          try{
            UUID id = UUID.fromString(k);
            long when = deathsCfg.getLong("deaths."+k+".when");
            Location loc = Serializers.deserializeLocation(deathsCfg.getString("deaths."+k+".loc"));
            lastDeath.put(id, new DeathRecord(id, loc, Instant.ofEpochMilli(when)));
          }catch(Exception ignored){}
        }
      }
    }
  }

  private String getName(UUID uuid){
    OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
    // Falls back to the first eight characters of the UUID string when the server has no name for
    // that player.
    return p.getName()!=null? p.getName() : uuid.toString().substring(0,8);
  }

  public void cleanupAllHolograms(){
    // Only the holograms go; chests and their records stay registered.
    byOwner.values().forEach(list -> list.forEach(Holograms::remove));
  }

  public boolean teleportToLastDeath(Player p){
    // Reads the option from the config on every call rather than from the cached tpToDeathAllowed.
    if(!plugin.getConfig().getBoolean("features.tp-to-death", true)) return false;
    Optional<DeathRecord> rec = getLastDeath(p.getUniqueId());
    if(rec.isEmpty()) return false;
    return safeTeleport(p, rec.get().getLocation());
  }

  public boolean teleportToChest(Player p, DeathChest dc){
    if(!tpToChestAllowed) return false;
    // Offsets of 0.5, 1 and 0.5 put the player centred on top of the first chest block.
    Location l = dc.getChestLocations().get(0).clone().add(0.5, 1, 0.5);
    return safeTeleport(p, l);
  }

  private boolean safeTeleport(Player p, Location target){
    // Sube hasta encontrar dos bloques de aire libres
    Location dest = target.clone();
    // Checks at most six heights, rising one block per miss: if two air blocks start two above the
    // target, the player lands there; after six misses the spot six blocks up is used unchecked.
    for(int i=0;i<6;i++){
      if(dest.getBlock().getType().isAir() && dest.clone().add(0,1,0).getBlock().getType().isAir()) break;
      dest.add(0,1,0);
    }
    // Returns whatever Player.teleport reports.
    return p.teleport(dest);
  }

  public Collection<DeathChest> getAllChests(){
    // Flattens all owners' lists into a new unmodifiable list, so later additions or removals do
    // not change what the caller holds.
    return byOwner.values().stream().flatMap(Collection::stream).toList();
  }
}
