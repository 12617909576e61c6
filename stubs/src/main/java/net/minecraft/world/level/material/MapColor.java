// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.material;

/** A map colour; nothing here draws maps. */
public class MapColor {
    public static final MapColor f_283811_ = new MapColor();
}
