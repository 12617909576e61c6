// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

/** A two-block plant: the lower half stands as a plant, the upper half on its lower half. */
public class DoublePlantBlock extends BushBlock {
    public static final Property<DoubleBlockHalf> f_52858_ = new Property<>("half");

    public DoublePlantBlock(Properties properties) {
        super(properties.with(f_52858_, DoubleBlockHalf.LOWER));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER)
            return super.canSurvive(state, level, pos);
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
    }
}
