// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.Property;

/** A button: it needs a sturdy face on the block it is attached to. */
public class ButtonBlock extends Block {
    public static final Property<AttachFace> f_53179_ = new Property<>("face");
    public static final Property<Direction> f_54117_ = new Property<>("facing");
    public static final Property<Boolean> f_51045_ = new Property<>("powered");

    public ButtonBlock(Properties properties) {
        super(properties.notSolid().with(f_53179_, AttachFace.WALL).with(f_54117_, Direction.NORTH).with(f_51045_, false));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction toward = switch (state.m_61143_(f_53179_)) {
            case FLOOR -> Direction.DOWN;
            case CEILING -> Direction.UP;
            case WALL -> state.m_61143_(f_54117_).m_122424_();
        };
        return isSturdy(level, pos.m_121945_(toward), toward.m_122424_());
    }
}
