// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome, reduced to whether it is cold enough to snow. */
public class Biome {
    private final boolean snowy;

    public Biome(boolean snowy) {
        this.snowy = snowy;
    }

    public boolean m_198904_(BlockPos pos) {
        return snowy;
    }
}
