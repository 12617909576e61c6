// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item that places a block; nothing here places items. */
public class BlockItem extends Item {
    public BlockItem(Block block, Properties properties) {
        super(properties);
    }
}
