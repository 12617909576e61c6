// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Needs, opposite its tip, a sturdy block or pointed dripstone with the same tip. */
public class PointedDripstoneBlock extends Block {
    public static final Property<Direction> f_154009_ = new Property<>("vertical_direction");

    public PointedDripstoneBlock(Properties properties) {
        super(properties.notSolid().with(f_154009_, Direction.UP).with(BlockStateProperties.f_61362_, false));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction tip = state.m_61143_(f_154009_);
        BlockPos behind = pos.m_121945_(tip.m_122424_());
        BlockState behindState = level.m_8055_(behind);
        return isSturdy(level, behind, tip) || behindState.m_60713_(this) && behindState.m_61143_(f_154009_) == tip;
    }
}
