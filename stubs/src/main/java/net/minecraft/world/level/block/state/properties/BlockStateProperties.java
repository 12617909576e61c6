// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /**
     * These are plain Property fields, where Minecraft uses BooleanProperty, which also lists the
     * values true and false.
     */
    public static final Property<Boolean> f_61362_ = new Property<>("waterlogged");
    public static final Property<Boolean> NORTH = new Property<>("north");
    public static final Property<Boolean> EAST = new Property<>("east");
    public static final Property<Boolean> SOUTH = new Property<>("south");
    public static final Property<Boolean> WEST = new Property<>("west");
    public static final Property<Boolean> UP = new Property<>("up");
    public static final Property<Boolean> DOWN = new Property<>("down");

    private BlockStateProperties() {
    }
}
