// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** One above the highest block that is solid or holds fluid, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
