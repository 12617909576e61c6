// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.material;

/** A map colour; nothing here draws maps. */
public class MapColor {
    public static final MapColor f_283811_ = new MapColor(8, 0xFFFFFF);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
