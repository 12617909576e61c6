// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A coral or coral fan, waterlogged by default, standing on a sturdy block. */
public class BaseCoralPlantTypeBlock extends Block {
    public BaseCoralPlantTypeBlock(Properties properties) {
        super(properties.notSolid().with(BlockStateProperties.f_61362_, true));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return isSturdy(level, pos.m_7495_(), Direction.UP);
    }
}
