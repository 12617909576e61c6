// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of blocks from minY up to, not including, minY + height; unset blocks are air. */
public class LevelChunk extends ChunkAccess {
    private final int minY;
    private final BlockState[] states;

    public LevelChunk(ChunkPos pos, int minY, int height) {
        super(pos);
        this.minY = minY;
        this.states = new BlockState[16 * 16 * height];
    }

    private int index(BlockPos pos) {
        return ((pos.m_123342_() - minY) * 16 + (pos.m_123343_() & 15)) * 16 + (pos.m_123341_() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states[index(pos)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        states[index(pos)] = state;
    }
}
