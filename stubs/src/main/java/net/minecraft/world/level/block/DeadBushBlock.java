// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stands on sand or #dirt. */
public class DeadBushBlock extends BushBlock {
    public DeadBushBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground, LevelReader level, BlockPos groundPos) {
        return ground.m_60713_(Blocks.f_49992_) || ground.m_204336_(BlockTags.f_144274_);
    }
}
