package net.mcreator.naturalnature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.fml.ModLoader;

/**
 * The tests' one world builder: the mod loaded as Forge would, a level of its own per test (the
 * decorators' queues are static and keyed by level id), and fixtures built with the stand-in's
 * generation calls around a chunk's centre column, the surface at y 64.
 */
final class TestWorld {
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level;

    TestWorld(String name) {
        ModLoader.loadMods();
        level = server.createLevel(new ResourceLocation("test", name), 42L);
    }

    TestWorld fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++)
                    set(x, y, z, block.m_49966_());
            }
        }
        return this;
    }

    TestWorld set(int x, int y, int z, BlockState state) {
        level.generateBlock(new BlockPos(x, y, z), state);
        return this;
    }

    BlockState get(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z));
    }

    LevelChunk load(int chunkX, int chunkZ) {
        return level.loadChunk(chunkX, chunkZ);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            server.tickServer();
    }

    /** The fixtures' band of a chunk: y 56 to 89. */
    static List<BlockPos> band(int chunkX, int chunkZ) {
        List<BlockPos> band = new ArrayList<>();
        for (int y = 56; y < 90; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++)
                    band.add(new BlockPos((chunkX << 4) + x, y, (chunkZ << 4) + z));
            }
        }
        return band;
    }

    /** Runs the server to the game time given; returns what its last tick changed in chunk (0, 0)'s band. */
    Map<BlockPos, BlockState> changesAt(int time) {
        tick(time - 1 - (int) level.m_46467_());
        Map<BlockPos, BlockState> before = new HashMap<>();
        for (BlockPos pos : band(0, 0))
            before.put(pos, level.m_8055_(pos));
        tick(1);
        Map<BlockPos, BlockState> changed = new HashMap<>();
        for (BlockPos pos : band(0, 0)) {
            if (!level.m_8055_(pos).equals(before.get(pos)))
                changed.put(pos, level.m_8055_(pos));
        }
        return changed;
    }

    /** Does any of the blocks placed pass the test? */
    static boolean any(Map<BlockPos, BlockState> placed, BiPredicate<BlockPos, BlockState> test) {
        return placed.entrySet().stream().anyMatch(e -> test.test(e.getKey(), e.getValue()));
    }

    /** The chunk at block origin (ox, oz) floored with top at y 64 over mushroom stem, which no decorator takes. */
    TestWorld ground(int ox, int oz, Block top) {
        fill(ox, 63, oz, ox + 15, 63, oz + 15, Blocks.f_50182_);
        return fill(ox, 64, oz, ox + 15, 64, oz + 15, top);
    }

    /** A trunk of height logs on the surface at (x, z), its top two logs in a 5 x 5 crown capped by 3 x 3. */
    TestWorld tree(int x, int z, int height, Block log, Block leaves) {
        int top = 64 + height;
        fill(x - 2, top - 1, z - 2, x + 2, top, z + 2, leaves);
        fill(x - 1, top + 1, z - 1, x + 1, top + 1, z + 1, leaves);
        return fill(x, 65, z, x, top, z, log);
    }

    /** A lone oak log on the surface at (x, z) with a leaf block east of it and nothing on top. */
    TestWorld bush(int x, int z) {
        return fill(x, 65, z, x, 65, z, Blocks.OAK_LOG).fill(x + 1, 65, z, x + 1, 65, z, Blocks.OAK_LEAVES);
    }

    /** A cave from y 61 to 63 under the chunk at (ox, oz): floor and ceiling as given, mushroom stem above. */
    TestWorld cave(int ox, int oz, Block floor, Block ceiling) {
        fill(ox, 60, oz, ox + 15, 60, oz + 15, floor);
        fill(ox, 64, oz, ox + 15, 64, oz + 15, ceiling);
        return fill(ox, 65, oz, ox + 15, 65, oz + 15, Blocks.f_50182_);
    }
}
