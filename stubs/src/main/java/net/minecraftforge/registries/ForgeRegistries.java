// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(() -> Blocks.f_50016_);
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(() -> null);

    static {
        // The vanilla blocks are in the registry as soon as it exists.
        Blocks.bootstrap();
    }
}
