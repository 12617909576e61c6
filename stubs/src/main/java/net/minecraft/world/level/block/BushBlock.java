// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/** A plant: it survives where the block below may carry it. */
public class BushBlock extends Block implements IPlantable {
    public BushBlock(Properties properties) {
        super(properties);
    }

    /** By default the block below is asked whether it sustains this plant. */
    protected boolean mayPlaceOn(BlockState ground, LevelReader level, BlockPos groundPos) {
        return ground.m_60734_().canSustainPlant(ground, level, groundPos, Direction.UP, this);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return mayPlaceOn(level.m_8055_(below), level, below);
    }
}
