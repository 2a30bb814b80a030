package org.bukkit;

// Stand-in for the Bukkit API's Material: the materials config.yml names, plus DIRT, which has no price.
public enum Material {
    COBBLESTONE, OAK_LOG, COAL, IRON_INGOT, GOLD_INGOT, REDSTONE, LAPIS_LAZULI, DIAMOND, EMERALD,
    WHEAT, CARROT, POTATO, SUGAR_CANE, DIRT
}
