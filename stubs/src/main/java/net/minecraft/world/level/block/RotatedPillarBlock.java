// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

/** A log-like block lying along an axis, upright by default. */
public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> f_55923_ = new Property<>("axis");

    public RotatedPillarBlock(Properties properties) {
        super(properties.with(f_55923_, Direction.Axis.Y));
    }
}
