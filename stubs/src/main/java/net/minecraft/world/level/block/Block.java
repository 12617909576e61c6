// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this, new LinkedHashMap<>(properties.defaults()));
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public Holder.Reference<Block> m_204297_() {
        return new Holder.Reference<>(this, new ResourceKey<>(ForgeRegistries.BLOCKS.getKey(this)));
    }

    /** Forge's hook, asked by a plant about the block below it: by default, blocks in #dirt. */
    public boolean canSustainPlant(BlockState state, BlockGetter world, BlockPos pos, Direction direction, IPlantable plantable) {
        return state.m_204336_(BlockTags.f_144274_);
    }

    /** Stand-in for canSurvive: anything survives unless its class says otherwise. */
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** Is the face of the block at pos that looks toward face sturdy? */
    protected static boolean isSturdy(LevelReader level, BlockPos pos, Direction face) {
        return level.m_8055_(pos).m_60783_(level, pos, face);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(this));
    }
}
