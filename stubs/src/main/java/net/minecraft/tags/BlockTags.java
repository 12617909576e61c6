// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/** Block tags; Blocks puts each block it holds into its tags. */
public final class BlockTags {
    /**
     * Members come only from Blocks.register, not from data-pack files as in Minecraft, so tags
     * that Blocks never names, such as planks or ice, stay empty.
     */
    public static final TagKey<Block> f_13032_ = new TagKey<>("minecraft:walls");
    public static final TagKey<Block> f_13035_ = new TagKey<>("minecraft:leaves");
    public static final TagKey<Block> f_13039_ = new TagKey<>("minecraft:fences");
    public static final TagKey<Block> f_13047_ = new TagKey<>("minecraft:ice");
    public static final TagKey<Block> f_13055_ = new TagKey<>("minecraft:fence_gates");
    public static final TagKey<Block> f_13061_ = new TagKey<>("minecraft:base_stone_overworld");
    public static final TagKey<Block> f_13090_ = new TagKey<>("minecraft:planks");
    public static final TagKey<Block> f_13093_ = new TagKey<>("minecraft:buttons");
    public static final TagKey<Block> f_13095_ = new TagKey<>("minecraft:wooden_doors");
    public static final TagKey<Block> f_13096_ = new TagKey<>("minecraft:wooden_stairs");
    public static final TagKey<Block> f_13097_ = new TagKey<>("minecraft:wooden_slabs");
    public static final TagKey<Block> f_13098_ = new TagKey<>("minecraft:wooden_fences");
    public static final TagKey<Block> f_13102_ = new TagKey<>("minecraft:wooden_trapdoors");
    public static final TagKey<Block> f_13106_ = new TagKey<>("minecraft:logs");
    public static final TagKey<Block> f_144274_ = new TagKey<>("minecraft:dirt");

    private BlockTags() {
    }
}
