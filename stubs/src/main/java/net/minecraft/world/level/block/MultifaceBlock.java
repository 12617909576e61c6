// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A block such as glow lichen that lies on some of its six faces, each needing a sturdy block. */
public class MultifaceBlock extends Block {
    public MultifaceBlock(Properties properties) {
        super(withFaces(properties.notSolid().replaceable()));
    }

    private static Properties withFaces(Properties properties) {
        for (Direction face : Direction.values())
            properties.with(m_153933_(face), false);
        return properties.with(BlockStateProperties.f_61362_, false);
    }

    public static Property<Boolean> m_153933_(Direction face) {
        return switch (face) {
            case DOWN -> BlockStateProperties.DOWN;
            case UP -> BlockStateProperties.UP;
            case NORTH -> BlockStateProperties.NORTH;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            case EAST -> BlockStateProperties.EAST;
        };
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction face : Direction.values()) {
            if (state.m_61143_(m_153933_(face)) && !isSturdy(level, pos.m_121945_(face), face.m_122424_()))
                return false;
        }
        return true;
    }
}
