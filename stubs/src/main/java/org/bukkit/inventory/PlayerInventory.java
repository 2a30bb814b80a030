package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

// Stand-in for the Bukkit API's PlayerInventory: how many of each material a player holds.
public class PlayerInventory {

    private final Map<Material, Integer> counts = new EnumMap<>(Material.class);

    public boolean containsAtLeast(ItemStack item, int amount) {
        return counts.getOrDefault(item.getType(), 0) >= amount;
    }

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) counts.merge(item.getType(), item.getAmount(), Integer::sum);
    }

    public void removeItem(ItemStack... items) {
        // Removing more than is held clamps the count to zero and returns nothing. Bukkit's
        // removeItem returns a map of the items it could not remove instead.
        for (ItemStack item : items) counts.put(item.getType(), Math.max(0, counts.getOrDefault(item.getType(), 0) - item.getAmount()));
    }
}
