/*
 * Decorates freshly generated chunks by attaching a wooden button to the side of some upright tree
 * logs. onChunkLoad queues each new server chunk once, keyed by dimension and chunk coordinates,
 * with a due time DECORATION_DELAY_TICKS ahead. onServerTick drains that queue at the end of each
 * tick and decorates at most MAX_CHUNKS_PER_TICK due chunks. decorateChunk scans every column with
 * a per-chunk seeded random and hands chosen logs to tryPlaceButtonOnLog, which runs a chain of
 * checks (matching button, vertical axis, leaf connection, no nearby structure blocks, free side,
 * no repeated side) before setting the block. The queue and key set are static, shared by all
 * levels, and emptied when the server stops.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class LogButtons {

    /**
     * A scanned log goes on to tryPlaceButtonOnLog only when the chunk's random double is not
     * above 0.75.
     */
    private static final double BUTTON_CHANCE_PER_LOG = 0.75;
    private static final int BUTTON_VERTICAL_SPACING = 0;
    /**
     * Bounds how many positions isConnectedToLeaves may add to its visited set, so a trunk too far
     * from its leaves counts as unconnected.
     */
    private static final int MAX_LOG_CONNECTION_SEARCH = 12;

    /**
     * Ticks between queuing a new chunk and decorating it; a chunk queued at time 1000 becomes due
     * at 1040.
     */
    private static final int DECORATION_DELAY_TICKS = 40;
    /**
     * Caps chunks decorated per tick; chunks put back as not due or not loaded do not count toward
     * it.
     */
    private static final int MAX_CHUNKS_PER_TICK = 4;

    /**
     * FIFO of chunks waiting for decoration; onChunkLoad appends, and onServerTick polls and
     * re-appends chunks that are not ready yet.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Keys are removed only when the server stops, so a chunk is queued at most once per server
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
        // Chunks loaded again after their first generation are ignored here.
        if (!event.isNewChunk())
            return;

        // Client-side levels are skipped, so decoration happens only on the server.
        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        if (!(event.getChunk() instanceof LevelChunk chunk))
            return;

        // The key reads like "<dimension id>:3,-2" for chunk x 3, z -2, so equal coordinates in
        // two dimensions are tracked separately.
        String key = makeKey(level, chunk.m_7697_());
        if (QUEUED_OR_DONE.contains(key))
            return;

        // Marking the key at queue time means a reload while the chunk is still waiting cannot add
        // it a second time.
        QUEUED_OR_DONE.add(key);
        PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work is done once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END)
            return;

        int processed = 0;
        int checked = 0;
        // Snapshot of the queue length; entries re-added during this loop land behind it, so the
        // checked bound stops the loop from cycling over them.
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

            // A due chunk that fails m_7232_ is not decorated but re-queued with a fresh due time
            // 20 ticks later.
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
        // The seed mixes m_7328_ with the chunk coordinates times two fixed multipliers, so the
        // same chunk in the same world always gets the same draws; chunk (0,0) gets m_7328_
        // unchanged.
        long seed = level.m_7328_()
                ^ ((long) chunkPos.f_45578_ * 341873128712L)
                ^ ((long) chunkPos.f_45579_ * 132897987541L);

        RandomSource random = RandomSource.m_216335_(seed);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();
        // Shifting by 4 turns chunk coordinates into the chunk's corner block coordinates: chunk 3
        // starts at block 48, chunk -2 at block -32.
        int chunkX = chunkPos.f_45578_ << 4;
        int chunkZ = chunkPos.f_45579_ << 4;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Every height from m_141937_ up to but excluding m_151558_ is visited in all 256
                // columns, and only f_13106_ blocks consume a random draw.
                for (int y = minY; y < maxY; y++) {
                    pos.m_122178_(chunkX + x, y, chunkZ + z);

                    BlockState state = level.m_8055_(pos);
                    if (!state.m_204336_(BlockTags.f_13106_))
                        continue;

                    if (random.m_188500_() > BUTTON_CHANCE_PER_LOG)
                        continue;

                    // tryPlaceButtonOnLog may draw again from the same random to pick a side,
                    // which shifts the draws seen by later logs.
                    tryPlaceButtonOnLog(level, pos.m_7949_(), state, random);
                }
            }
        }
    }

    /**
     * Returns without placing at the first failed check; the random is drawn only once a non-empty
     * side list remains.
     */
    private static void tryPlaceButtonOnLog(ServerLevel level, BlockPos logPos, BlockState logState, RandomSource random) {
        // getMatchingButton gives null for ids it cannot map, which the instanceof check below
        // also rejects.
        Block button = getMatchingButton(logState.m_60734_());
        if (!(button instanceof ButtonBlock))
            return;

        // Blocks without an axis property pass; pillars lying along X or Z are skipped.
        if (logState.m_61138_(RotatedPillarBlock.f_55923_) && logState.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
            return;

        if (!isConnectedToLeaves(level, logPos))
            return;

        // Radius 4 makes this a 9×9×9 cube, 729 positions, around the log.
        if (hasNearbyStructureBlocks(level, logPos, 4))
            return;

        List<Direction> validSides = getValidButtonSides(level, logPos);
        if (validSides.isEmpty())
            return;

        // removeRepeatedButtonSides edits validSides in place, so it has to run after
        // getValidButtonSides has filled it.
        removeRepeatedButtonSides(level, logPos, validSides);
        if (validSides.isEmpty())
            return;

        // m_188503_ with the list size picks one index among the remaining sides.
        Direction side = validSides.get(random.m_188503_(validSides.size()));
        BlockPos buttonPos = logPos.m_121945_(side);

        // The state is attached as WALL, faces along the chosen side away from the log, and has
        // f_51045_ set to false.
        BlockState buttonState = button.m_49966_()
                .m_61124_(ButtonBlock.f_53179_, AttachFace.WALL)
                .m_61124_(ButtonBlock.f_54117_, side)
                .m_61124_(ButtonBlock.f_51045_, false);

        // The block is set, with flag 2, only when m_60710_ accepts the state at that position.
        if (buttonState.m_60710_(level, buttonPos)) {
            level.m_7731_(buttonPos, buttonState, 2);
        }
    }

    // Drops sides where an adjacent log already has a button facing the same way.
    private static void removeRepeatedButtonSides(ServerLevel level, BlockPos logPos, List<Direction> validSides) {
        // For each horizontal side, checks that side's button spot on the blocks above and below
        // the log and on the two neighbours reached by m_122427_ and m_122428_ of that side.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (hasButtonOnSameSide(level, logPos.m_7494_(), side)
                    || hasButtonOnSameSide(level, logPos.m_7495_(), side)
                    || hasButtonOnSameSide(level, logPos.m_121945_(side.m_122427_()), side)
                    || hasButtonOnSameSide(level, logPos.m_121945_(side.m_122428_()), side)) {
                // With a Direction argument this is remove(Object), so removing a side already
                // absent changes nothing.
                validSides.remove(side);
            }
        }
    }

    /**
     * True only when the block one step from nearbyLogPos toward side is loaded, is a ButtonBlock,
     * and has f_54117_ equal to side; every other case gives false.
     */
    private static boolean hasButtonOnSameSide(ServerLevel level, BlockPos nearbyLogPos, Direction side) {
        BlockPos buttonPos = nearbyLogPos.m_121945_(side);
        if (!level.m_46749_(buttonPos))
            return false;

        BlockState state = level.m_8055_(buttonPos);
        if (!(state.m_60734_() instanceof ButtonBlock))
            return false;

        if (!state.m_61138_(ButtonBlock.f_54117_))
            return false;

        return state.m_61143_(ButtonBlock.f_54117_) == side;
    }

    /**
     * Unloaded positions are skipped rather than counted, and the first block in any of the eight
     * tags returns true.
     */
    private static boolean hasNearbyStructureBlocks(ServerLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    pos.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);

                    if (!level.m_46749_(pos))
                        continue;

                    BlockState state = level.m_8055_(pos);
                    if (state.m_204336_(BlockTags.f_13090_)
                            || state.m_204336_(BlockTags.f_13095_)
                            || state.m_204336_(BlockTags.f_13102_)
                            || state.m_204336_(BlockTags.f_13096_)
                            || state.m_204336_(BlockTags.f_13097_)
                            || state.m_204336_(BlockTags.f_13098_)
                            || state.m_204336_(BlockTags.f_13055_)
                            || state.m_204336_(BlockTags.f_13032_)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Breadth-first search through connected logs, bounded by MAX_LOG_CONNECTION_SEARCH.
    private static boolean isConnectedToLeaves(ServerLevel level, BlockPos start) {
        // The start is marked visited up front; a neighbour in tag f_13035_ ends the search with
        // true, while only f_13106_ neighbours extend it, and the search returns false once the
        // frontier empties.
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

    /**
     * Checks the four horizontal neighbours of every block in the log's column from radius below
     * to radius above, returning true at the first ButtonBlock found.
     */
    private static boolean hasNearbyButton(ServerLevel level, BlockPos logPos, int radius) {
        for (int y = -radius; y <= radius; y++) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos checkPos = logPos.m_7918_(0, y, 0).m_121945_(side);

                if (!level.m_46749_(checkPos))
                    continue;

                if (level.m_8055_(checkPos).m_60734_() instanceof ButtonBlock) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A side qualifies when its neighbour is loaded and passes m_46859_; the list keeps
     * Direction.Plane.HORIZONTAL order.
     */
    private static List<Direction> getValidButtonSides(ServerLevel level, BlockPos logPos) {
        List<Direction> valid = new ArrayList<>();

        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos buttonPos = logPos.m_121945_(side);

            if (!level.m_46749_(buttonPos))
                continue;

            if (!level.m_46859_(buttonPos))
                continue;

            valid.add(side);
        }

        return valid;
    }

    // Maps a log/wood/stem/hyphae id to the button of the same wood type in the same namespace.
    private static Block getMatchingButton(Block logBlock) {
        ResourceLocation logId = ForgeRegistries.BLOCKS.getKey(logBlock);
        if (logId == null)
            return null;

        String namespace = logId.m_135827_();
        String path = logId.m_135815_();

        // replace drops every occurrence of "stripped_", not only a leading one.
        path = path.replace("stripped_", "");

        // Cut lengths 4, 5, 5 and 7 match "_log", "_wood", "_stem" and "_hyphae", so
        // "stripped_birch_wood" becomes "birch" and the lookup is for "birch_button" in the log's
        // own namespace.
        if (path.endsWith("_log")) {
            path = path.substring(0, path.length() - 4);
        } else if (path.endsWith("_wood")) {
            path = path.substring(0, path.length() - 5);
        } else if (path.endsWith("_stem")) {
            path = path.substring(0, path.length() - 5);
        } else if (path.endsWith("_hyphae")) {
            path = path.substring(0, path.length() - 7);
        } else {
            // An id with none of these endings gives null, as does a lookup whose result is not a
            // ButtonBlock.
            return null;
        }

        ResourceLocation buttonId = new ResourceLocation(namespace, path + "_button");
        Block button = ForgeRegistries.BLOCKS.getValue(buttonId);

        return button instanceof ButtonBlock ? button : null;
    }

    private static String makeKey(ServerLevel level, ChunkPos pos) {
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
