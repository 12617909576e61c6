// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    public static final Property<Integer> f_54418_ = new Property<>("distance");
    public static final Property<Boolean> f_54419_ = new Property<>("persistent");

    public LeavesBlock(Properties properties) {
        super(properties.notSolid().with(f_54418_, 7).with(f_54419_, false).with(BlockStateProperties.f_61362_, false));
    }
}
