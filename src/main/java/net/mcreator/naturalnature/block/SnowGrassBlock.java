/*
 * Defines a block that any plant can grow on. Its constructor applies one fixed property chain,
 * and its soil check accepts every case.
 */
package net.mcreator.naturalnature.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.IPlantable;

public class SnowGrassBlock extends Block {
    public SnowGrassBlock() {
        // Every instance is built from the same fixed property chain, so all snow grass blocks
        // behave alike.
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_).m_60918_(SoundType.f_56747_).m_60913_(1.0F, 10.0F));
    }

    @Override
    public boolean canSustainPlant(BlockState state, BlockGetter world, BlockPos pos, Direction direction, IPlantable plantable) {
        // All arguments are ignored, so any plantable accepts this block as soil from any side.
        return true;
    }
}
