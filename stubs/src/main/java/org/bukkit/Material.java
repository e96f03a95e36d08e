// Stand-in for the Minecraft server and its Bukkit/Paper API (not the real thing), written from what the plug-in calls.
package org.bukkit;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;

/**
 * Only the six constants given a durability count as tools, and getMaxStackSize stacks nothing
 * else to 1 but books and beds; so a saddle or spyglass gives 64 here, unlike the game, where
 * neither stacks.
 */
public enum Material {
    AIR, AMETHYST_SHARD, ANDESITE, ARROW, BAKED_POTATO, BARREL, BARRIER, BEACON, BEEF, BEETROOT, BEETROOT_SEEDS,
    BLAZE_POWDER, BLUE_STAINED_GLASS, BLUE_STAINED_GLASS_PANE, BOOKSHELF, BOW(384), BOWL, BREAD, CACTUS, CARROT, CHEST,
    CHICKEN, COAL, COBBLESTONE, COD, COOKED_BEEF, COOKED_CHICKEN, COOKED_RABBIT, COPPER_INGOT, DEEPSLATE, DIAMOND,
    DIAMOND_BLOCK, DIORITE, DIRT, EMERALD, EMERALD_BLOCK, ENCHANTED_BOOK, EXPERIENCE_BOTTLE, FEATHER,
    FERMENTED_SPIDER_EYE, FISHING_ROD(64), FLINT, GHAST_TEAR, GLASS_BOTTLE, GLOWSTONE_DUST, GOLDEN_APPLE, GOLDEN_CARROT,
    GOLD_BLOCK, GRANITE, GRAVEL, GRAY_STAINED_GLASS_PANE, HAY_BLOCK, HONEY_BOTTLE, IRON_HOE(250), IRON_PICKAXE(250),
    LAPIS_LAZULI, LEATHER, LEATHER_BOOTS(65), LECTERN, LILAC, LILY_PAD, MAGMA_CREAM, MELON_SEEDS, MELON_SLICE, MUTTON,
    NAUTILUS_SHELL, NETHERITE_SCRAP, NETHER_STAR, NETHER_WART, PAPER, PEONY, PHANTOM_MEMBRANE, PLAYER_HEAD,
    POISONOUS_POTATO, PORKCHOP, POTATO, PUFFERFISH, PUMPKIN, PUMPKIN_SEEDS, PURPLE_STAINED_GLASS_PANE, QUARTZ,
    RABBIT_HIDE, RAW_COPPER, RAW_GOLD, RAW_IRON, REDSTONE, RED_NETHER_BRICKS, ROSE_BUSH, ROTTEN_FLESH, SADDLE, SALMON,
    SHEARS(238), SHORT_GRASS, SPIDER_EYE, SPYGLASS, SUGAR, SUGAR_CANE, SUNFLOWER, WHEAT, WHEAT_SEEDS, WHITE_WOOL,
    WRITTEN_BOOK, ZOMBIE_HEAD,
    WHITE_BED, ORANGE_BED, MAGENTA_BED, LIGHT_BLUE_BED, YELLOW_BED, LIME_BED, PINK_BED, GRAY_BED, LIGHT_GRAY_BED,
    CYAN_BED, PURPLE_BED, BLUE_BED, BROWN_BED, GREEN_BED, RED_BED, BLACK_BED;

    private final short durabilita;

    Material() { this(0); }

    Material(int durabilita) { this.durabilita = (short) durabilita; }

    public short getMaxDurability() { return durabilita; }

    /** Here tools, books and beds stack to 1, everything else to 64. */
    public int getMaxStackSize() { return durabilita > 0 || name().endsWith("BOOK") || name().endsWith("_BED") ? 1 : 64; }

    public BlockData createBlockData() {
        return name().endsWith("_BED") ? new Bed(this, Bed.Part.FOOT, BlockFace.SOUTH) : new BlockData(this);
    }
}
