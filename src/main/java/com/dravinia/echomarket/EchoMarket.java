/*
 * Runs a simulated item market held entirely in in-memory maps: prices come from the config, and a
 * repeating scheduler task moves each price using net demand, random drift and a pull back towards
 * its base price, keeping a bounded history. Players drive the market through /market: browsing
 * adds demand, and selling removes items, credits a balance, adds supply and lowers the price at
 * once. A crash or spike crossing is broadcast and queued for known offline players, who receive
 * it on their next join. The config must be loaded before the ticker starts, because the ticker
 * reads the loaded maps and the interval.
 */
package com.dravinia.echomarket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class EchoMarket extends JavaPlugin implements Listener {

    /**
     * Its keys define the tradeable set; loading gives currentPrices and priceHistory an entry for
     * each key, so the ticker's lookups find a value.
     */
    private final Map<Material, Double> basePrices = new HashMap<>();
    private final Map<Material, Double> currentPrices = new HashMap<>();
    /**
     * Prices are stored oldest first, and each tick trims the list to maxHistoryPoints.
     */
    private final Map<Material, LinkedList<Double>> priceHistory = new HashMap<>();
    /**
     * The supply and demand counters are raised by sells and browses and decay each tick.
     */
    private final Map<Material, Integer> recentSupply = new HashMap<>();
    private final Map<Material, Integer> recentDemand = new HashMap<>();
    private final Map<String, List<Material>> categories = new HashMap<>();
    /**
     * Besides money, the keys serve as the set of known players that offline notices are queued
     * for; a player gets an entry on their first join.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    /**
     * Holds one message per player, so a later notice replaces an earlier undelivered one.
     */
    private final Map<UUID, String> pendingReports = new HashMap<>();
    private final Random random = new Random();

    private double startingBalance;
    private double volatility;
    private long updateIntervalSeconds;
    private int maxHistoryPoints;
    private double crashThreshold;
    private double spikeThreshold;
    private double demandPressureWeight;
    private boolean broadcastEvents;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        saveDefaultConfig();
        loadConfiguration();
        Bukkit.getPluginManager().registerEvents(this, this);
        startMarketTicker();
        getLogger().info("EchoMarket online: " + basePrices.size() + " tradeable items, " + categories.size() + " categories.");
    }

    @Override
    public void onDisable() {
        getLogger().info("EchoMarket shutting down. Markets frozen.");
    }

    private void loadConfiguration() {
        startingBalance = getConfig().getDouble("starting-balance");
        volatility = getConfig().getDouble("price-volatility");
        updateIntervalSeconds = getConfig().getLong("update-interval-seconds");
        maxHistoryPoints = getConfig().getInt("max-history-points");
        crashThreshold = getConfig().getDouble("crash-threshold");
        spikeThreshold = getConfig().getDouble("spike-threshold");
        demandPressureWeight = getConfig().getDouble("demand-pressure-weight");
        broadcastEvents = getConfig().getBoolean("broadcast-events");

        if (getConfig().isConfigurationSection("base-prices")) {
            for (String key : getConfig().getConfigurationSection("base-prices").getKeys(false)) {
                try {
                    // Material.valueOf throws IllegalArgumentException for an unknown name, which
                    // is caught below so one bad key does not stop the rest from loading.
                    Material m = Material.valueOf(key.toUpperCase());
                    double price = getConfig().getDouble("base-prices." + key);
                    basePrices.put(m, price);
                    // The current price and the history both start at the base price.
                    currentPrices.put(m, price);
                    LinkedList<Double> hist = new LinkedList<>();
                    hist.add(price);
                    priceHistory.put(m, hist);
                } catch (IllegalArgumentException ignored) {
                    getLogger().warning("Unknown material in base-prices: " + key);
                }
            }
        }

        if (getConfig().isConfigurationSection("categories")) {
            for (String cat : getConfig().getConfigurationSection("categories").getKeys(false)) {
                List<String> items = getConfig().getStringList("categories." + cat);
                List<Material> mats = new ArrayList<>();
                for (String it : items) {
                    // Unknown item names in a category are dropped without a warning.
                    try { mats.add(Material.valueOf(it.toUpperCase())); }
                    catch (IllegalArgumentException ignored) {}
                }
                // Category names are lowercased here and at lookup in handleBrowse, so browsing is
                // case-insensitive.
                categories.put(cat.toLowerCase(), mats);
            }
        }
    }

    private void startMarketTicker() {
        // One second is 20 server ticks, so 30 seconds gives 600 ticks; the 20-tick floor keeps an
        // interval of zero or less at one tick per second.
        long ticks = Math.max(20L, updateIntervalSeconds * 20L);
        // runTaskTimer runs on the main thread, so ticks never interleave with command or join
        // handling on the same maps.
        new BukkitRunnable() {
            @Override
            public void run() {
                tickMarket();
            }
        }.runTaskTimer(this, ticks, ticks);
    }

    private void tickMarket() {
        for (Material m : new ArrayList<>(basePrices.keySet())) {
            double base = basePrices.get(m);
            double current = currentPrices.get(m);
            int supply = recentSupply.getOrDefault(m, 0);
            int demand = recentDemand.getOrDefault(m, 0);

            // Price moves with net demand, random drift and a pull back towards the base price
            double pressure = (demand - supply) * demandPressureWeight;
            double drift = (random.nextDouble() - 0.5) * volatility;
            double meanRevert = (base - current) * 0.05;

            // With current 10, base 10, drift 0.02 and pressure (3 - 1) * 0.01 = 0.02, the new
            // price is 10 + 10 * 0.04 + 0 = 10.4; at current 20 and base 10, the mean reversion
            // adds -0.5.
            double newPrice = current + (current * (drift + pressure)) + meanRevert;
            // This clamps the price to between 0.1 and 5 times base, so a base of 10 gives 1 to
            // 50.
            newPrice = Math.max(base * 0.1, newPrice);
            newPrice = Math.min(base * 5.0, newPrice);

            double ratio = newPrice / base;
            if (broadcastEvents) {
                // An event fires only on the tick the ratio crosses a threshold, because current
                // still holds the previous price; a price that stays low is not announced again.
                if (ratio <= crashThreshold && (current / base) > crashThreshold) {
                    Bukkit.broadcastMessage(ChatColor.RED + "[Market] CRASH: " + m.name() + " plunged to " + String.format("%.2f", newPrice));
                    queueOfflineNotice(m.name() + " crashed while you were away.");
                } else if (ratio >= spikeThreshold && (current / base) < spikeThreshold) {
                    Bukkit.broadcastMessage(ChatColor.GOLD + "[Market] SPIKE: " + m.name() + " surged to " + String.format("%.2f", newPrice));
                    queueOfflineNotice(m.name() + " spiked while you were away.");
                }
            }

            currentPrices.put(m, newPrice);
            LinkedList<Double> hist = priceHistory.get(m);
            hist.add(newPrice);
            while (hist.size() > maxHistoryPoints) hist.removeFirst();

            // Casting truncates, so a count of 10 becomes 7 and a count of 1 becomes 0.
            recentSupply.put(m, (int) (supply * 0.7));
            recentDemand.put(m, (int) (demand * 0.7));
        }
    }

    private void queueOfflineNotice(String message) {
        for (UUID id : balances.keySet()) {
            // A null result means the player is offline, so only players with a balance entry who
            // are not online get the notice.
            if (Bukkit.getPlayer(id) == null) {
                pendingReports.put(id, message);
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // putIfAbsent keeps an existing balance and grants the starting balance only once.
        balances.putIfAbsent(p.getUniqueId(), startingBalance);
        // Removing the message delivers it exactly once.
        String pending = pendingReports.remove(p.getUniqueId());
        if (pending != null) {
            p.sendMessage(ChatColor.AQUA + "[Market Update] " + pending);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every other path returns true, so Bukkit does not print the command's usage text.
        if (!command.getName().equalsIgnoreCase("market")) return false;
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Subcommands match case-insensitively, and anything unknown falls back to the help text.
        String sub = args[0].toLowerCase();
        if (sub.equals("browse")) {
            if (args.length < 2) { player.sendMessage(ChatColor.RED + "Usage: /market browse <category>"); return true; }
            handleBrowse(player, args[1]);
        } else if (sub.equals("sell")) {
            if (args.length < 3) { player.sendMessage(ChatColor.RED + "Usage: /market sell <item> <quantity>"); return true; }
            handleSell(player, args[1], args[2]);
        } else if (sub.equals("chart")) {
            if (args.length < 2) { player.sendMessage(ChatColor.RED + "Usage: /market chart <item>"); return true; }
            handleChart(player, args[1]);
        } else {
            sendHelp(player);
        }
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage(ChatColor.GOLD + "=== EchoMarket ===");
        p.sendMessage(ChatColor.YELLOW + "/market browse <category>");
        p.sendMessage(ChatColor.YELLOW + "/market sell <item> <quantity>");
        p.sendMessage(ChatColor.YELLOW + "/market chart <item>");
        // A player without an entry is shown the starting balance.
        p.sendMessage(ChatColor.AQUA + "Balance: " + String.format("%.2f", balances.getOrDefault(p.getUniqueId(), startingBalance)));
        p.sendMessage(ChatColor.GRAY + "Categories: " + String.join(", ", categories.keySet()));
    }

    private void handleBrowse(Player p, String cat) {
        List<Material> mats = categories.get(cat.toLowerCase());
        if (mats == null || mats.isEmpty()) {
            p.sendMessage(ChatColor.RED + "Unknown category. Available: " + String.join(", ", categories.keySet()));
            return;
        }
        p.sendMessage(ChatColor.GOLD + "=== " + cat.toUpperCase() + " ===");
        for (Material m : mats) {
            // Category items without a configured price are skipped.
            if (!currentPrices.containsKey(m)) continue;
            double price = currentPrices.get(m);
            double base = basePrices.getOrDefault(m, price);
            String trend;
            // The bands are 5% either side of base: with base 10, 10.6 shows ^, 9.4 shows v and
            // 10.2 shows =.
            if (price > base * 1.05) trend = ChatColor.GREEN + "^";
            else if (price < base * 0.95) trend = ChatColor.RED + "v";
            else trend = ChatColor.GRAY + "=";
            p.sendMessage(ChatColor.YELLOW + m.name() + ChatColor.GRAY + " : " + ChatColor.WHITE
                    + String.format("%.2f", price) + " " + trend);
            // Each browse adds one demand per listed item, so browsing alone pushes the next
            // tick's price up.
            recentDemand.merge(m, 1, Integer::sum);
        }
    }

    private void handleSell(Player p, String itemName, String qtyStr) {
        Material m;
        try { m = Material.valueOf(itemName.toUpperCase()); }
        catch (IllegalArgumentException e) { p.sendMessage(ChatColor.RED + "Unknown item."); return; }

        int qty;
        try { qty = Integer.parseInt(qtyStr); }
        catch (NumberFormatException e) { p.sendMessage(ChatColor.RED + "Invalid quantity."); return; }
        if (qty <= 0) { p.sendMessage(ChatColor.RED + "Quantity must be positive."); return; }
        if (!currentPrices.containsKey(m)) { p.sendMessage(ChatColor.RED + "Item not tradeable on the market."); return; }

        ItemStack stack = new ItemStack(m, qty);
        // The stock check runs before removal, so a partial stock removes nothing.
        if (!p.getInventory().containsAtLeast(stack, qty)) {
            p.sendMessage(ChatColor.RED + "You do not have " + qty + "x " + m.name() + ".");
            return;
        }
        p.getInventory().removeItem(stack);

        // The seller is paid the price from before this sale's impact.
        double price = currentPrices.get(m);
        double total = price * qty;
        balances.merge(p.getUniqueId(), total, Double::sum);
        recentSupply.merge(m, qty, Integer::sum);

        // The impact is 0.3% per item, capped at 40%: 64 items give 0.192, taking a price of 10 to
        // 8.08, and 134 or more items hit the cap.
        double impact = Math.min(0.4, qty * 0.003);
        // The same 0.1-times-base floor as the ticker applies.
        double newPrice = Math.max(basePrices.get(m) * 0.1, price * (1.0 - impact));
        currentPrices.put(m, newPrice);

        p.sendMessage(ChatColor.GREEN + "Sold " + qty + "x " + m.name() + " for " + String.format("%.2f", total));
        p.sendMessage(ChatColor.GRAY + "Market price now: " + String.format("%.2f", newPrice) + " (-" + String.format("%.1f%%", impact * 100) + ")");
        p.sendMessage(ChatColor.AQUA + "Balance: " + String.format("%.2f", balances.get(p.getUniqueId())));

        if (broadcastEvents && qty >= 64) {
            Bukkit.broadcastMessage(ChatColor.GRAY + "[Market] " + p.getName() + " flooded the market with " + qty + "x " + m.name());
        }
    }

    private void handleChart(Player p, String itemName) {
        Material m;
        try { m = Material.valueOf(itemName.toUpperCase()); }
        catch (IllegalArgumentException e) { p.sendMessage(ChatColor.RED + "Unknown item."); return; }

        // History exists only for configured items, so the currentPrices and basePrices lookups
        // below find values.
        LinkedList<Double> hist = priceHistory.get(m);
        if (hist == null || hist.isEmpty()) {
            p.sendMessage(ChatColor.RED + "No price history for that item.");
            return;
        }

        double min = Collections.min(hist);
        double max = Collections.max(hist);
        // The 0.01 floor avoids dividing by zero when every point is equal; a flat history then
        // maps every point to '.'.
        double range = Math.max(0.01, max - min);
        char[] levels = new char[]{'.', ':', '-', '=', '+', '*', '#', '@'};

        p.sendMessage(ChatColor.GOLD + "=== " + m.name() + " Chart (last " + hist.size() + ") ===");
        p.sendMessage(ChatColor.GRAY + "Low: " + String.format("%.2f", min) + "  High: " + String.format("%.2f", max));

        // Map each price onto one of the eight glyph levels between the low and the high
        StringBuilder bar = new StringBuilder();
        for (Double v : hist) {
            // With min 8 and max 12, a price of 10 gives 0.5 * 7 = 3.5, truncated to index 3,
            // which is '='; the max maps to 7, '@'.
            int idx = (int) Math.min(7, Math.max(0, ((v - min) / range) * 7));
            bar.append(levels[idx]);
        }
        p.sendMessage(ChatColor.AQUA + bar.toString());

        double cur = currentPrices.get(m);
        double base = basePrices.get(m);
        // With current 12 and base 10, this gives +20.0%.
        double pct = ((cur - base) / base) * 100.0;
        String pctStr = (pct >= 0 ? "+" : "") + String.format("%.1f%%", pct);
        p.sendMessage(ChatColor.YELLOW + "Current: " + String.format("%.2f", cur) + ChatColor.GRAY + " (vs base " + pctStr + ")");
    }
}
