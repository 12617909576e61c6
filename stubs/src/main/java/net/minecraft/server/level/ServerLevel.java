// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A level: its id, seed, game time, build height -64 to 320, and the blocks of its chunks. No
 * generator, light, entities or saving: worlds are built with generateBlock, and a chunk stays
 * in memory when unloaded.
 */
public class ServerLevel implements LevelAccessor {
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private static final Biome TEMPERATE = new Biome(false);
    private static final Biome SNOWY = new Biome(true);

    private final ResourceKey<ServerLevel> dimension;
    private final long seed;
    private long gameTime;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Set<ChunkPos> everLoaded = new HashSet<>();
    private final Set<ChunkPos> loaded = new HashSet<>();
    private final List<int[]> snowyAreas = new ArrayList<>();

    public ServerLevel(ResourceLocation dimension, long seed) {
        this.dimension = new ResourceKey<>(dimension);
        this.seed = seed;
    }

    public ResourceKey<ServerLevel> m_46472_() {
        return dimension;
    }

    public long m_7328_() {
        return seed;
    }

    public long m_46467_() {
        return gameTime;
    }

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MIN_Y + HEIGHT;
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return loaded.contains(new ChunkPos(chunkX, chunkZ));
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return m_7232_(chunkX, chunkZ) ? chunks.get(new ChunkPos(chunkX, chunkZ)) : null;
    }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (!m_46749_(pos))
            return Blocks.f_50016_.m_49966_();
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).getBlockState(pos);
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos))
            return false;
        m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setBlockState(pos, state);
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return !m_46859_(pos) && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            boolean blocking = state.m_60783_(this, pos, Direction.UP) || !state.m_60819_().m_76178_();
            if (blocking && !state.m_204336_(BlockTags.f_13035_))
                return y + 1;
        }
        return m_141937_();
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        for (int[] area : snowyAreas) {
            if (pos.m_123341_() >= area[0] && pos.m_123343_() >= area[1] && pos.m_123341_() <= area[2] && pos.m_123343_() <= area[3])
                return () -> SNOWY;
        }
        return () -> TEMPERATE;
    }

    /** Stand-in: the columns from (minX, minZ) to (maxX, maxZ), inclusive, get a snowy biome. */
    public void setSnowy(int minX, int minZ, int maxX, int maxZ) {
        snowyAreas.add(new int[] {minX, minZ, maxX, maxZ});
    }

    /** Stand-in for world generation: writes a block whether or not its chunk is loaded. */
    public void generateBlock(BlockPos pos, BlockState state) {
        chunk(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4)).setBlockState(pos, state);
    }

    /**
     * The server loads a chunk and posts ChunkEvent.Load: isNewChunk is true the first time, false
     * when the chunk is read back after unloadChunk. A chunk already loaded posts nothing.
     */
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        return loadChunk(chunkX, chunkZ, !everLoaded.contains(new ChunkPos(chunkX, chunkZ)));
    }

    /** Stand-in: loads a chunk as generated now (true) or as read back from storage (false). */
    public LevelChunk loadChunk(int chunkX, int chunkZ, boolean newChunk) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        everLoaded.add(pos);
        if (loaded.add(pos))
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk(pos), newChunk));
        return chunks.get(pos);
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        loaded.remove(new ChunkPos(chunkX, chunkZ));
    }

    /** One server tick's worth of game time. */
    public void tickTime() {
        gameTime++;
    }

    private LevelChunk chunk(ChunkPos pos) {
        return chunks.computeIfAbsent(pos, p -> new LevelChunk(p, MIN_Y, HEIGHT));
    }
}
