// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with values for its properties, equal by value. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    private BlockBehaviour.Properties settings() {
        return block.properties;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }

    public boolean m_60795_() {
        return settings().air;
    }

    public boolean m_247087_() {
        return settings().replaceable;
    }

    /** A water block, or a state whose waterlogged is true, holds a water source. */
    public FluidState m_60819_() {
        boolean water = settings().water || Boolean.TRUE.equals(values.get(BlockStateProperties.f_61362_));
        return water ? FluidState.WATER_SOURCE : FluidState.EMPTY;
    }

    /** Every face of a full solid cube is sturdy, and no face of anything else. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Ignores the level, position and face and returns only the solid flag, unlike Minecraft,
        // which checks the block's support shape on the given face.
        return settings().solid;
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_61143_(Property<T> property) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) values.get(property);
    }

    public <T, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        // Builds a new state on every change, unlike Minecraft, which hands back one of the
        // block's prebuilt states.
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        // Compares states by value, where Minecraft shares one instance per state and compares by
        // identity.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + values.toString().replace('{', '[').replace('}', ']').replace(" ", "");
    }
}
