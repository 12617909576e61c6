// Example host for natural_nature on the plain Minecraft/Forge stand-in; not part of the mod.
package net.minecraft.server;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/**
 * Loads the mod as Forge would, builds a world of 2 x 2 chunks, loads each chunk as newly
 * generated, runs the server past the longest decorator delay, and prints how many of each block
 * the world held before and after.
 */
public final class ExampleWorld {
    private static final int TICKS = 121;

    private static ServerLevel level;

    public static void main(String[] args) {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer();
        level = server.createLevel(new ResourceLocation("minecraft", "overworld"), 12345L);

        // Grass over dirt over stone, the surface at y 64.
        fill(0, -64, 0, 31, 59, 31, Blocks.f_50069_);
        fill(0, 60, 0, 31, 63, 31, Blocks.f_50493_);
        fill(0, 64, 0, 31, 64, 31, Blocks.f_50440_);
        // Bare podzol east of the trees, where stumps and fallen logs have room.
        fill(11, 64, 0, 15, 64, 15, Blocks.f_50599_);
        tree(4, 4, Blocks.OAK_LOG, Blocks.OAK_LEAVES);
        tree(4, 12, Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES);
        fill(22, 64, 6, 26, 64, 10, Blocks.f_50699_);
        tree(24, 8, Blocks.f_50695_, Blocks.f_50451_);
        // A cave under chunk (1, 1): dirt and stone ceilings over air, a stone floor.
        fill(16, 44, 16, 31, 47, 31, Blocks.f_50016_);
        fill(16, 48, 16, 23, 48, 31, Blocks.f_50493_);
        // A pond with water touching dirt, and a sand shore.
        fill(18, 63, 24, 21, 64, 27, Blocks.WATER);
        fill(22, 64, 20, 29, 64, 31, Blocks.f_49992_);
        // A snowy corner: grass blocks, short grass and leaves.
        level.setSnowy(0, 16, 15, 31);
        fill(2, 65, 18, 5, 65, 21, Blocks.f_50034_);
        fill(8, 65, 24, 10, 66, 26, Blocks.OAK_LEAVES);

        // Newly generated chunks: each posts ChunkEvent.Load with isNewChunk true. The decorators
        // only queue them, so counting now still sees the world as built.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++)
                level.loadChunk(x, z);
        }
        Map<String, Integer> before = count();
        for (int i = 0; i < TICKS; i++)
            server.tickServer();
        Map<String, Integer> after = count();

        System.out.printf("%-40s %8s %8s%n", "block", "before", "after");
        Map<String, Integer> ids = new TreeMap<>(before);
        ids.putAll(after);
        for (String id : ids.keySet())
            System.out.printf("%-40s %8d %8d%n", id, before.getOrDefault(id, 0), after.getOrDefault(id, 0));
    }

    /** A trunk five logs high on the surface, with a leaf crown from two to six above the ground. */
    private static void tree(int x, int z, Block log, Block leaves) {
        fill(x - 2, 67, z - 2, x + 2, 70, z + 2, leaves);
        fill(x, 65, z, x, 69, z, log);
    }

    private static void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++)
                    level.generateBlock(new BlockPos(x, y, z), block.m_49966_());
            }
        }
    }

    private static Map<String, Integer> count() {
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                    Block block = level.m_8055_(new BlockPos(x, y, z)).m_60734_();
                    counts.merge(String.valueOf(block), 1, Integer::sum);
                }
            }
        }
        return counts;
    }
}
