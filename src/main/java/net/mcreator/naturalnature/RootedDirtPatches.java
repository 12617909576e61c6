/*
 * Reworks the ground under trees in freshly generated chunks: blocks of tag f_144274_ below and
 * around each tree base become Blocks.f_152549_, and each new patch may get Blocks.f_50072_ or
 * f_50073_ on top. onChunkLoad queues each new server chunk once with a due time
 * DECORATION_DELAY_TICKS ahead, and onServerTick decorates up to MAX_CHUNKS_PER_TICK due chunks at
 * the end of each tick. decorateChunk scans every column with a per-chunk seeded random,
 * isTreeBase picks the lowest upright log of a leaf-connected trunk, and placeRootedDirt spreads
 * patches one layer below it. The queue and key set are this class's own statics and are cleared
 * when the server stops.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class RootedDirtPatches {

    /**
     * A tree base is skipped only when the random double exceeds this value.
     */
    private static final double ROOTED_DIRT_CHANCE_PER_TREE = 1.0;
    private static final double MUSHROOM_CHANCE_ON_ROOTED_DIRT = 1.0;

    /**
     * placeRootedDirt adds MIN plus m_188503_(4), giving 2 to 5 random patches besides the one
     * straight under the trunk.
     */
    private static final int MIN_PATCHES_PER_TREE = 2;
    private static final int MAX_PATCHES_PER_TREE = 5;

    /**
     * Patch offsets run from -2 to 2 on x and z, a 5×5 area centred under the trunk.
     */
    private static final int PATCH_RADIUS = 2;
    /**
     * Up to 24 positions may enter the visited set while searching for leaves.
     */
    private static final int MAX_LOG_CONNECTION_SEARCH = 24;

    /**
     * A chunk queued at time 1000 is decorated at 1065 or later.
     */
    private static final int DECORATION_DELAY_TICKS = 65;
    private static final int MAX_CHUNKS_PER_TICK = 4;

    private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Keys are removed only in onServerStopped, so each chunk is queued at most once per server
     * run.
     */
    private static final Set<String> QUEUED_OR_DONE = new HashSet<>();

    // A world opened after the server stops starts with no keys and no queued chunks.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_CHUNKS.clear();
        QUEUED_OR_DONE.clear();
    }

    // Newly generated chunks are queued and decorated later on the server tick.
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Chunks loaded again after their first generation are ignored.
        if (!event.isNewChunk())
            return;

        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        if (!(event.getChunk() instanceof LevelChunk chunk))
            return;

        // Same key format as in LogButtons, but kept in this class's own set, so both decorators
        // queue a chunk independently.
        String key = makeKey(level, chunk.m_7697_());
        if (QUEUED_OR_DONE.contains(key))
            return;

        QUEUED_OR_DONE.add(key);
        PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        int processed = 0;
        int checked = 0;
        // Snapshot of the queue length so entries re-added during the loop are not polled again
        // this tick.
        int maxChecks = PENDING_CHUNKS.size();

        // Each queued chunk is looked at at most once per tick; ones not yet due go back to the queue.
        while (!PENDING_CHUNKS.isEmpty()
                && processed < MAX_CHUNKS_PER_TICK
                && checked < maxChecks) {
            checked++;
            PendingChunk pending = PENDING_CHUNKS.poll();

            if (pending.level.m_46467_() < pending.decorateAt) {
                PENDING_CHUNKS.add(pending);
                continue;
            }

            // A due chunk that fails m_7232_ is re-queued 20 ticks later instead of being
            // decorated.
            if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
                PENDING_CHUNKS.add(new PendingChunk(pending.level, pending.chunkPos, pending.level.m_46467_() + 20));
                continue;
            }

            LevelChunk chunk = pending.level.m_6325_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_);
            decorateChunk(pending.level, chunk);
            processed++;
        }
    }

    private static void decorateChunk(ServerLevel level, LevelChunk chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        // Same seeding scheme as LogButtons with different multipliers; chunk (0,0) gets m_7328_
        // unchanged.
        long seed = level.m_7328_()
                ^ ((long) chunkPos.f_45578_ * 58723918473L)
                ^ ((long) chunkPos.f_45579_ * 24871934791L);

        RandomSource random = RandomSource.m_216335_(seed);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        int chunkX = chunkPos.f_45578_ << 4;
        int chunkZ = chunkPos.f_45579_ << 4;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Starts one above the minimum and stops two below the maximum, so the blocks read
                // below and above pos stay inside that range.
                for (int y = minY + 1; y < maxY - 1; y++) {
                    pos.m_122178_(chunkX + x, y, chunkZ + z);

                    BlockState state = level.m_8055_(pos);
                    if (!isTreeBase(level, pos, state))
                        continue;

                    // The random is drawn only for positions isTreeBase accepts.
                    if (random.m_188500_() > ROOTED_DIRT_CHANCE_PER_TREE)
                        continue;

                    placeRootedDirt(level, pos.m_7949_(), random);
                }
            }
        }
    }

    // A vertical log with no log below it that connects to leaves.
    private static boolean isTreeBase(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.m_204336_(BlockTags.f_13106_))
            return false;

        if (state.m_61138_(RotatedPillarBlock.f_55923_)
                && state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
            return false;

        // A log with another log right below it is not the bottom of its column, so a straight
        // trunk yields a single base.
        if (level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_))
            return false;

        return isConnectedToLeaves(level, pos);
    }

    private static void placeRootedDirt(ServerLevel level, BlockPos basePos, RandomSource random) {
        // The spot directly under the trunk is tried first, before any random patch.
        tryPlaceRootedDirt(level, basePos.m_7495_(), random);

        int patches = MIN_PATCHES_PER_TREE + random.m_188503_(MAX_PATCHES_PER_TREE - MIN_PATCHES_PER_TREE + 1);

        for (int i = 0; i < patches; i++) {
            int dx = random.m_188503_(PATCH_RADIUS * 2 + 1) - PATCH_RADIUS;
            int dz = random.m_188503_(PATCH_RADIUS * 2 + 1) - PATCH_RADIUS;

            // Every patch sits one layer below the base log; a base at (10,64,5) with dx 2, dz -1
            // gives (12,63,4).
            BlockPos dirtPos = basePos.m_7918_(dx, -1, dz);
            tryPlaceRootedDirt(level, dirtPos, random);
        }
    }

    private static void tryPlaceRootedDirt(ServerLevel level, BlockPos dirtPos, RandomSource random) {
        if (!canReplaceWithRootedDirt(level, dirtPos))
            return;

        level.m_7731_(dirtPos, Blocks.f_152549_.m_49966_(), 2);
        // A mushroom is tried on top of every block replaced here.
        tryPlaceMushroom(level, dirtPos.m_7494_(), random);
    }

    private static boolean canReplaceWithRootedDirt(ServerLevel level, BlockPos dirtPos) {
        // Both the target and the block above it must pass m_46749_; otherwise nothing is
        // replaced.
        if (!level.m_46749_(dirtPos) || !level.m_46749_(dirtPos.m_7494_()))
            return false;

        BlockState currentState = level.m_8055_(dirtPos);
        BlockState aboveState = level.m_8055_(dirtPos.m_7494_());

        // Only blocks in tag f_144274_ are replaced.
        if (!currentState.m_204336_(BlockTags.f_144274_))
            return false;

        // The block under the trunk has the trunk's log above it.
        if (!aboveState.m_60795_() && !aboveState.m_204336_(BlockTags.f_13106_))
            return false;

        return true;
    }

    private static void tryPlaceMushroom(ServerLevel level, BlockPos mushroomPos, RandomSource random) {
        // Drawn before the position checks, so it consumes a random value even when no block is
        // placed.
        if (random.m_188500_() > MUSHROOM_CHANCE_ON_ROOTED_DIRT)
            return;

        if (!level.m_46749_(mushroomPos))
            return;

        if (!level.m_8055_(mushroomPos).m_60795_())
            return;

        // One boolean draw chooses between the two block types.
        BlockState mushroomState = random.m_188499_()
                ? Blocks.f_50072_.m_49966_()
                : Blocks.f_50073_.m_49966_();

        // The block is set, with flag 2, only when m_60710_ accepts it at that spot.
        if (mushroomState.m_60710_(level, mushroomPos)) {
            level.m_7731_(mushroomPos, mushroomState, 2);
        }
    }

    // Breadth-first search through connected logs, bounded by MAX_LOG_CONNECTION_SEARCH.
    private static boolean isConnectedToLeaves(ServerLevel level, BlockPos start) {
        // The start is marked visited up front; a f_13035_ neighbour returns true, only f_13106_
        // neighbours extend the search, and an empty frontier returns false.
        Queue<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();

        open.add(start);
        checked.add(start);

        while (!open.isEmpty()) {
            BlockPos current = open.poll();

            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.m_121945_(direction);
                if (!level.m_46749_(neighbor))
                    continue;

                BlockState neighborState = level.m_8055_(neighbor);
                if (neighborState.m_204336_(BlockTags.f_13035_))
                    return true;

                if (neighborState.m_204336_(BlockTags.f_13106_)
                        && checked.size() < MAX_LOG_CONNECTION_SEARCH
                        && checked.add(neighbor)) {
                    open.add(neighbor);
                }
            }
        }

        return false;
    }

    private static String makeKey(ServerLevel level, ChunkPos pos) {
        // Gives for example "<dimension id>:3,-2" for chunk x 3, z -2.
        return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
    }

    /**
     * Queue entry holding the level, the chunk position, and the m_46467_ time from which the
     * chunk may be decorated.
     */
    private static class PendingChunk {
        private final ServerLevel level;
        private final ChunkPos chunkPos;
        private final long decorateAt;

        private PendingChunk(ServerLevel level, ChunkPos chunkPos, long decorateAt) {
            this.level = level;
            this.chunkPos = chunkPos;
            this.decorateAt = decorateAt;
        }
    }
}
