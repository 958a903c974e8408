package com.cynevio.invrecover;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each dead player's inventory, armor and total XP and gives them back on respawn or by
 * command. The three maps are always filled together in saveInv and emptied together in recover.
 */
public class InvRecover extends JavaPlugin implements Listener {

    // HashMaps to store items and XP until player recovers items
    private HashMap<UUID, ItemStack[]> inventory = new HashMap<UUID, ItemStack[]>();
    private HashMap<UUID, ItemStack[]> armor = new HashMap<UUID, ItemStack[]>();
    private HashMap<UUID, Integer> xp = new HashMap<UUID, Integer>();

    // Values read from the config
    private boolean auto, broadcast, drop, saveEmpty;
    // Read by DeathCauses, which saves by cause of death when this is on
    boolean deathCause;
    private String success, fail, noPermission, broadcastSelf, broadcastOthers, playerNotFound;

    // String que representam as config
    private final String
        autoOption = "auto-recovery",
        broadcastOption = "broadcast-item-recovery",
        dropOption = "drop-on-death",
        saveEmptyOption = "save-if-empty",
        deathCauseOption = "death-cause",
        successMessageOption = "recover-message",
        failMessageOption = "recover-fail-message",
        noPermissionMessageOption = "no-permission-message",
        broadcastSelfOption = "broadcast-self",
        broadcastOthersOption = "broadcast-others",
        playerNotFoundOption = "player-not-found-message";

    // Called when plugin is enabled
    public void onEnable() {
        // Setup default config
        FileConfiguration config = getConfig();
        // Defaults make getBoolean and getString fall back to these values when a key is missing.
        // getBoolean also falls back when the stored value is not a boolean.
        config.addDefault(autoOption, false);
        config.addDefault(broadcastOption, true);
        config.addDefault(dropOption, true);
        config.addDefault(saveEmptyOption, false);
        config.addDefault(deathCauseOption, false);
        config.addDefault(successMessageOption, "\u00A72Your inventory was recovered");
        config.addDefault(failMessageOption, "\u00A74Your inventory could not be recovered");
        config.addDefault(noPermissionMessageOption, "\u00A76You do not have permission to perform this action");
        config.addDefault(broadcastSelfOption, "\u00A79%player% \u00A72recovered their inventory");
        config.addDefault(broadcastOthersOption, "\u00A74%player% \u00A72recovered inventory for %target%");
        config.addDefault(playerNotFoundOption, "\u00A74Player was not found");

        // Initialize local variables with config
        init(config);

        // Get variables to correct values in case
        // user input invalid value in config
        config.set(autoOption, auto);
        // Writing the values back replaces invalid entries with the values in use, and puts every
        // key into the saved file.
        config.set(broadcastOption, broadcast);
        config.set(dropOption, drop);
        config.set(saveEmptyOption, saveEmpty);
        config.set(deathCauseOption, deathCause);
        config.set(successMessageOption, success);
        config.set(failMessageOption, fail);
        config.set(noPermissionMessageOption, noPermission);
        config.set(broadcastSelfOption, broadcastSelf);
        config.set(broadcastOthersOption, broadcastOthers);
        config.set(playerNotFoundOption, playerNotFound);
        saveConfig();

        // Without this, onDeath and onRespawn are never called.
        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(new DeathCauses(this), this);
        getLogger().info(getName()+" enabled");
    }

    // Called when plugin is disabled
    public void onDisable() {
        getLogger().info(getName()+" disabled");
    }

    // Called when a player dies
    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // With death-cause on, DeathCauses saves by cause and permission instead
        if(!deathCause)
            saveInv(e.getEntity(), e.getDrops());
    }

    // Add player, items, and xp to hashmaps
    void saveInv(Player player, List<ItemStack> drops) {

        // Remove drops
        if(!drop)
            drops.clear();

        // Only add if save-if-empty is on or inventory is not empty
        if(!saveEmpty && isItemStackArrayEmpty(player.getInventory().getContents()) &&
           isItemStackArrayEmpty(player.getInventory().getArmorContents()))
            return;

        // The saved arrays are handed back through copyItems, so the player's inventory never
        // holds the same stack objects as these arrays.
        inventory.put(player.getUniqueId(), player.getInventory().getContents());
        armor.put(player.getUniqueId(), player.getInventory().getArmorContents());
        xp.put(player.getUniqueId(), player.getTotalExperience());
    }

    // Called when a player respawns
    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        // Only run if auto is on, and player has
        // permission to auto recover
        if(auto && e.getPlayer().hasPermission("invrecover.recover.auto"))
            recover(e.getPlayer());
    }

    /**
     * True when every slot is null. A zero-length array also counts as empty.
     */
    private boolean isItemStackArrayEmpty(ItemStack[] items) {
        for(ItemStack item : items) {
            if(item != null)
                return false;
        }

        return true;
    }

    // Called when a command is sent
    @SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){

        // Make sure command is /invrecover or has correct alias
        if(!command.getName().equalsIgnoreCase("invrecover"))
            return false;

        // Reload config for /invrecover reload
        if(args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if(sender instanceof Player) {
                if(((Player) sender).hasPermission("invrecover.reload")){
                    reload();
                    sender.sendMessage("[" + getName() + "] Config reloaded");
                } else
                    sender.sendMessage(noPermission);
            // The console needs no permission to reload.
            } else
                reload();

            // Returning true here, even without permission, stops a usage message from being
            // shown.
            return true;
        }

        // Allow sender to use command as Player or console
        if(sender instanceof Player) {
            Player player = (Player) sender;

            // Recover self inventory for /invrecover
            if(args.length == 0 || args[0].equalsIgnoreCase(player.getName())) {
                if(player.hasPermission("invrecover.recover.self")) {
                    // recover already sends the success or fail message. The broadcast is added
                    // only when something was actually restored.
                    if(recover(player) && broadcast && !player.hasPermission("invrecover.quiet.self"))
                        getServer().broadcastMessage(broadcastSelf.replaceAll("%player%", player.getName()));
                } else {
                    player.sendMessage(noPermission);
                }

            // Or try to recover other player's inventory
            } else if(args.length == 1){

                if(player.hasPermission("invrecover.recover.others")) {
                    Player target = getServer().getPlayer(args[0]);

                    // Player was found
                    if(target != null) {
                        // Inventory could not be recovered
                        if(!recover(target))
                            player.sendMessage(target.getName() + "'s inventory could not be recovered");
                        // Inventory recovered and broadcast recovery
                        else if(broadcast && !player.hasPermission("invrecover.quiet.others"))
                            getServer().broadcastMessage(broadcastOthers.
                                    replaceAll("%player%", player.getName()).
                                    replaceAll("%target%", target.getName()));
                        // Inventory recovered but don't broadcast to all players
                        else
                            player.sendMessage(target.getName() + "'s inventory was recovered");
                    // Player could not be found
                    } else
                        player.sendMessage(playerNotFound);
                } else
                    player.sendMessage(noPermission);
            // If there are too many arguments return false
            } else
                return false;

        // If console command
        } else if(args.length == 1) {
            // The console needs no permission to recover another player.
            Player target = getServer().getPlayer(args[0]);

            // If player could be found recover items
            if(target != null) {
                if(!recover(target))
                    getLogger().info("Inventory could not be recovered");
                else
                    getLogger().info("Inventory was recovered");
            // Unable to find player
            } else
                getLogger().info(playerNotFound);
        // Too many arguments return false
        } else
            return false;

        return true;
    }

    // Give player items
    private boolean recover(Player player) {
        // r counts only the inventory and armor that were restored. XP alone never makes the
        // result true. Since the maps are filled together, r is either 0 or 2.
        int r = 0;
        UUID id = player.getUniqueId();

        if(inventory.containsKey(id)) {
            // Each entry is removed after use, so a second recover with no new death returns
            // false.
            player.getInventory().setContents(copyItems(inventory.get(id)));
            inventory.remove(id);
            r++;
        }

        if(armor.containsKey(id)) {
            player.getInventory().setArmorContents(copyItems(armor.get(id)));
            armor.remove(id);
            r++;
        }

        if(xp.containsKey(id)) {
            player.giveExp(xp.get(id));
            xp.remove(id);
        }

        // Send recovered or could not recover message depending on value of r
        if(r > 0)
            player.sendMessage(success);
        else
            player.sendMessage(fail);

        if(r > 0)
            return true;
        else
            return false;
    }

    private ItemStack[] copyItems(ItemStack[] original) {
        // The copy has the same length as the original, so every item returns to its slot. Null
        // slots stay null.
        ItemStack[] result = new ItemStack[original.length];

        for(int i = 0; i < result.length; i++) {
            if(original[i] != null)
                result[i] = new ItemStack(original[i]);
        }

        return result;
    }

    // Reload config
    private void reload() {
        reloadConfig();
        // Unlike onEnable, a reload does not write corrected values back to the file.
        init(getConfig());
        getLogger().info("Config reloaded");
    }

    // Initialize values for use in plugin
    // Has plugin use default values if invalid config values are found
    // "config" param of type FileConfiguration is plugin's config
    private void init(FileConfiguration config) {
        auto = config.getBoolean(autoOption);
        broadcast = config.getBoolean(broadcastOption);
        drop = config.getBoolean(dropOption);
        saveEmpty = config.getBoolean(saveEmptyOption);
        deathCause = config.getBoolean(deathCauseOption);
        success = config.getString(successMessageOption);
        fail = config.getString(failMessageOption);
        noPermission = config.getString(noPermissionMessageOption);
        broadcastSelf = config.getString(broadcastSelfOption);
        broadcastOthers = config.getString(broadcastOthersOption);
        playerNotFound = config.getString(playerNotFoundOption);
    }
}
