// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

/** A block's sound set; nothing here plays sounds. */
public class SoundType {
    public static final SoundType f_56747_ = new SoundType();
}
