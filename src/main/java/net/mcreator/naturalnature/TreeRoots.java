/*
 * Adds short roots beside the bottom blocks of tree trunks in newly generated chunks on the
 * server. The chunk-load handler queues each new chunk once, with a target time a fixed delay
 * ahead, and the end-of-tick handler drains that queue: it puts back chunks that are not yet due
 * or fail the level's chunk check, and decorates at most four chunks per tick. Decoration scans
 * every column for a trunk base, then places one wood block into the ground on each horizontal
 * side, with an occasional raised block and chance-gated blocks on top. Each chunk's random
 * choices come from a seed mixed from a level value and the chunk coordinates. The queue and the
 * key set are static state shared by all levels, and both are emptied when the server stops.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class TreeRoots {

    /**
     * Compared against each m_188500_ draw, and a base is skipped only when the draw exceeds it;
     * at 1.0, any draw in [0,1) keeps every base found.
     */
    private static final double ROOT_CHANCE_PER_TREE = 1.0;
    private static final double ROOT_CHANCE_PER_SIDE = 1.0;
    private static final double MOSS_CHANCE_ON_ROOT = 0.25;
    private static final double MOSS_CHANCE_ON_RAISED_ROOT = 0.50;
    /**
     * With both set to 1, the bound passed to m_188503_ is MAX - MIN + 1 = 1, so every root is
     * meant to be a single step long.
     */
    private static final int MIN_ROOT_LENGTH = 1;
    private static final int MAX_ROOT_LENGTH = 1;
    /**
     * Caps the size of the visited set in isConnectedToLeaves, start included, so at most 16
     * positions are ever expanded per trunk.
     */
    private static final int MAX_LOG_CONNECTION_SEARCH = 16;
    private static final int DECORATION_DELAY_TICKS = 45;
    private static final int MAX_CHUNKS_PER_TICK = 4;

    /**
     * FIFO order; entries that are not ready go back on the tail, so they wait behind newer
     * arrivals.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Keys are removed only when the server stops, so each chunk key is queued at most once per
     * server run.
     */
    private static final Set<String> QUEUED_OR_DONE = new HashSet<>();

    // A world opened after the server stops starts with no keys and no queued chunks.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_CHUNKS.clear();
        QUEUED_OR_DONE.clear();
    }

    /**
     * Acts only on chunks that are newly generated, on a ServerLevel, and of type LevelChunk;
     * reloads of already-saved chunks are never decorated.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!event.isNewChunk()) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        // Includes the level's id so that equal chunk coordinates in different levels give
        // distinct keys.
        String key = makeKey(level, chunk.m_7697_());

        if (QUEUED_OR_DONE.contains(key)) {
            return;
        }

        // The key is marked before queueing, so a second load event for the same chunk during this
        // server run adds nothing.
        QUEUED_OR_DONE.add(key);
        // If the chunk loads when the level reads 1000, it becomes due at 1045.
        PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        int processed = 0;
        int checked = 0;
        // Snapshot of the queue length, so each entry is looked at no more than once per tick;
        // without it, re-added entries would keep the loop spinning forever. With 10 entries and
        // none due, there are 10 polls and 10 re-adds, and then the loop stops.
        int maxChecks = PENDING_CHUNKS.size();

        while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
            checked++;

            PendingChunk pending = PENDING_CHUNKS.poll();
            if (pending.level.m_46467_() < pending.decorateAt) {
                PENDING_CHUNKS.add(pending);
                continue;
            }

            // A due chunk that fails this check is given a new entry 20 ticks ahead; a new object
            // is needed because the fields are final.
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
        // Multiplying the int coordinates by long literals widens them to long before the XOR, so
        // the same chunk in the same level always replays the same random sequence.
        long seed = level.m_7328_() ^ (chunkPos.f_45578_ * 78237492341L) ^ (chunkPos.f_45579_ * 19384712973L);
        RandomSource random = RandomSource.m_216335_(seed);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();
        // The shift multiplies by 16 to get the chunk's first block, so chunk x = -2 starts at
        // block x = -32.
        int chunkX = chunkPos.f_45578_ << 4;
        int chunkZ = chunkPos.f_45579_ << 4;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Skips the lowest and the top two y values, which leaves room for the checks
                // below and above each base.
                for (int y = minY + 1; y < maxY - 1; y++) {
                    pos.m_122178_(chunkX + x, y, chunkZ + z);

                    BlockState state = level.m_8055_(pos);
                    if (!isTreeBase(level, pos, state)) {
                        continue;
                    }

                    if (random.m_188500_() > ROOT_CHANCE_PER_TREE) {
                        continue;
                    }

                    placeRoots(level, pos.m_7949_(), state, random);
                }
            }
        }
    }

    /**
     * A base must be in tag f_13106_, and upright if it has an axis. The block under it must not
     * be in that tag, so only the lowest block of a trunk counts. The block above must be in
     * f_13106_ or f_13035_, which rules out single blocks. The leaf search runs last because it
     * costs the most.
     */
    private static boolean isTreeBase(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.m_204336_(BlockTags.f_13106_)) {
            return false;
        }

        if (state.m_61138_(RotatedPillarBlock.f_55923_) && state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y) {
            return false;
        }

        if (level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_)) {
            return false;
        }

        if (!level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13106_) &&
                !level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13035_)) {
            return false;
        }

        return isConnectedToLeaves(level, pos);
    }

    private static void placeRoots(ServerLevel level, BlockPos basePos, BlockState trunkState, RandomSource random) {
        List<Direction> directions = new ArrayList<>();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            directions.add(direction);
        }
        // The shuffle uses a java.util.Random seeded from the chunk's RandomSource, so the order
        // of directions is also repeatable per chunk.
        Collections.shuffle(directions, new Random(random.m_188505_()));

        BlockState rootState = getRootWoodState(trunkState);

        for (Direction direction : directions) {
            if (random.m_188500_() > ROOT_CHANCE_PER_SIDE) {
                continue;
            }

            int length = MIN_ROOT_LENGTH + random.m_188503_(MAX_ROOT_LENGTH - MIN_ROOT_LENGTH + 1);
            // Each root is shifted one block to one side, or left centered, depending on the draw;
            // the shift runs along a direction picked at random as perpendicular to the root.
            int sideOffset = random.m_188503_(3) - 1;
            Direction sideways = random.m_188499_() ? direction.m_122427_() : direction.m_122428_();

            for (int step = 1; step <= length; step++) {
                // The root sits step blocks out from the trunk and one level below its base, so it
                // replaces ground next to the trunk.
                BlockPos rootPos = basePos
                        .m_5484_(direction, step)
                        .m_5484_(sideways, sideOffset)
                        .m_7495_();

                // A blocked step ends the root on this side only; the other directions still run.
                if (!canPlaceRoot(level, rootPos)) {
                    break;
                }

                BlockState placedRootState = rootState;
                // The axis is set to the root's direction, so the block lies horizontally and
                // points away from the trunk.
                if (placedRootState.m_61138_(RotatedPillarBlock.f_55923_)) {
                    placedRootState = placedRootState.m_61124_(RotatedPillarBlock.f_55923_, direction.m_122434_());
                }

                level.m_7731_(rootPos, placedRootState, 2);
                level.m_46961_(rootPos.m_7494_(), false);

                tryPlaceMossCarpet(level, rootPos.m_7494_(), random, MOSS_CHANCE_ON_ROOT);

                // A raised block can appear only above the first step, with a 25% chance, and it
                // needs that space to pass canPlaceRaisedRoot.
                if (step == 1 && random.m_188500_() < 0.25) {
                    BlockPos raisedRootPos = rootPos.m_7494_();

                    if (canPlaceRaisedRoot(level, raisedRootPos)) {
                        BlockState raisedRootState = rootState;
                        if (raisedRootState.m_61138_(RotatedPillarBlock.f_55923_)) {
                            raisedRootState = raisedRootState.m_61124_(RotatedPillarBlock.f_55923_, direction.m_122434_());
                        }

                        level.m_7731_(raisedRootPos, raisedRootState, 2);
                        tryPlaceMossCarpet(level, raisedRootPos.m_7494_(), random, MOSS_CHANCE_ON_RAISED_ROOT);
                    }
                }
            }
        }
    }

    private static BlockState getRootWoodState(BlockState trunkState) {
        String name = trunkState.m_60734_().m_204297_().m_205785_().m_135782_().m_135815_();

        // A "_log" suffix is swapped for "_wood" in the same namespace, so "oak_log" becomes
        // "oak_wood". Any other name, or no block found, keeps the trunk state.
        if (name.endsWith("_log")) {
            String woodName = name.substring(0, name.length() - 4) + "_wood";

            BlockState woodState = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(
                    trunkState.m_60734_().m_204297_().m_205785_().m_135782_().m_135827_(),
                    woodName
            )).m_49966_();

            if (woodState.m_60713_(Blocks.f_50016_)) {
                return trunkState;
            }

            return woodState;
        }

        return trunkState;
    }

    /**
     * The position must pass m_46749_, and its current state must pass either m_60795_ or
     * m_247087_, the same tests canPlaceRoot applies to the space above a root.
     */
    private static boolean canPlaceRaisedRoot(ServerLevel level, BlockPos rootPos) {
        if (!level.m_46749_(rootPos)) {
            return false;
        }

        BlockState currentState = level.m_8055_(rootPos);
        return currentState.m_60795_() || currentState.m_247087_();
    }

    private static void tryPlaceMossCarpet(ServerLevel level, BlockPos mossPos, RandomSource random, double chance) {
        // The chance is drawn before any world check, so the number of draws doesn't depend on
        // what sits at the position, and later choices in the chunk stay in step.
        if (random.m_188500_() > chance) {
            return;
        }

        if (!level.m_46749_(mossPos)) {
            return;
        }

        if (!level.m_8055_(mossPos).m_60795_()) {
            return;
        }

        level.m_7731_(mossPos, Blocks.f_152543_.m_49966_(), 2);
    }

    /**
     * The root position and the block above it must both pass m_46749_. The root position must be
     * in tag f_144274_, and the space above must be open, so roots never replace blocks that lie
     * outside that tag.
     */
    private static boolean canPlaceRoot(ServerLevel level, BlockPos rootPos) {
        if (!level.m_46749_(rootPos) || !level.m_46749_(rootPos.m_7494_())) {
            return false;
        }

        BlockState currentState = level.m_8055_(rootPos);
        BlockState aboveState = level.m_8055_(rootPos.m_7494_());

        if (!currentState.m_204336_(BlockTags.f_144274_)) {
            return false;
        }

        if (!aboveState.m_60795_() && !aboveState.m_247087_()) {
            return false;
        }

        return true;
    }

    /**
     * A breadth-first walk over all six neighbours that moves only through f_13106_ blocks, and it
     * returns true as soon as any neighbour is in f_13035_. When the visited cap is reached, no
     * more blocks are queued, so a trunk with more than 16 connected blocks before the first
     * f_13035_ neighbour returns false.
     */
    private static boolean isConnectedToLeaves(ServerLevel level, BlockPos start) {
        Queue<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();

        open.add(start);
        checked.add(start);

        while (!open.isEmpty()) {
            BlockPos current = open.poll();

            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.m_121945_(direction);

                if (!level.m_46749_(neighbor)) {
                    continue;
                }

                BlockState neighborState = level.m_8055_(neighbor);

                if (neighborState.m_204336_(BlockTags.f_13035_)) {
                    return true;
                }

                if (neighborState.m_204336_(BlockTags.f_13106_) && checked.size() < MAX_LOG_CONNECTION_SEARCH && checked.add(neighbor)) {
                    open.add(neighbor);
                }
            }
        }

        return false;
    }

    private static String makeKey(ServerLevel level, ChunkPos pos) {
        // Produces the level id, a colon, and then x,z, for example "...:3,-5".
        return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
    }

    /**
     * The entries never change; a chunk that needs a new time gets a new instance.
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
