// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stands on a sturdy block; no light rule. */
public class MushroomBlock extends BushBlock {
    public MushroomBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground, LevelReader level, BlockPos groundPos) {
        return isSturdy(level, groundPos, Direction.UP);
    }
}
