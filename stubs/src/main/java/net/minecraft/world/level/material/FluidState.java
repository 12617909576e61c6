// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.material;

/** The fluid a block state holds: none, or a water source. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState WATER_SOURCE = new FluidState(true);

    private final boolean source;

    private FluidState(boolean source) {
        this.source = source;
    }

    public boolean m_76170_() {
        return source;
    }

    public boolean m_76178_() {
        return !source;
    }
}
