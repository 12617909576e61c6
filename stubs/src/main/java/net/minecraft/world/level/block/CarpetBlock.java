// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Lies on any block that is not air. */
public class CarpetBlock extends Block {
    public CarpetBlock(Properties properties) {
        super(properties.notSolid());
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }
}
