/*
 * Decorates the bases, trunks and canopies of trees in newly generated chunks on the server.
 * onChunkLoad queues each new chunk whose key isn't already recorded, and onServerTick later takes
 * due entries from the shared queue and hands loaded chunks to decorateChunk. decorateChunk scans
 * the chunk's 16 by 16 columns for trunk bases, and for each base decorateTreeBase runs the root,
 * rooted dirt, buried leaf, canopy branch, button and lichen passes in a fixed order. All passes
 * for a chunk draw from one random source seeded from that chunk. The two static collections are
 * the only state kept between calls, and both are emptied when the server stops.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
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

/**
 * The annotation registers the static handlers below for chunk load, server tick and server stop
 * events. Every member is static, so the queue and key set are shared by all levels.
 */
@Mod.EventBusSubscriber
public class TreeDecorations {

    // Tree Decorations
    // The places below are the main controls for the tree decorations.
    // To turn off a decoration, set its chance value to 0.0.
    // To make a decoration more likely, raise its chance value.
    // For example: 0.25 = 25%, 0.50 = 50%, 1.00 = 100%.
    private static final int DECORATION_DELAY_TICKS = 40;
    /**
     * Caps how many due chunks are decorated in one server tick; further due chunks wait for later
     * ticks.
     */
    private static final int MAX_CHUNKS_PER_TICK = 4;
    /**
     * Shared limit for the connected-trunk searches: it caps the size of their checked sets and
     * the number of blocks findCanopyStart climbs.
     */
    private static final int MAX_LOG_CONNECTION_SEARCH = 24;

    /**
     * Roots have a roll per tree and a roll per side, a length along each side, and rolls for a
     * raised root on the first root block and for moss on top of sunken and raised roots.
     */
    private static final double ROOT_CHANCE_PER_TREE = 1.00D;
    private static final double ROOT_CHANCE_PER_SIDE = 1.00D;
    private static final int MIN_ROOT_LENGTH = 1;
    private static final int MAX_ROOT_LENGTH = 1;
    private static final double RAISED_ROOT_CHANCE = 0.25D;
    private static final double MOSS_CHANCE_ON_ROOT = 0.25D;
    private static final double MOSS_CHANCE_ON_RAISED_ROOT = 0.5D;

    /**
     * Besides the block under the trunk, between 5 and 15 extra rooted dirt attempts land up to 2
     * blocks out on x and z, one layer below the base.
     */
    private static final double ROOTED_DIRT_CHANCE_PER_TREE = 1.00D;
    private static final int MIN_ROOTED_DIRT_PATCHES_PER_TREE = 5;
    private static final int MAX_ROOTED_DIRT_PATCHES_PER_TREE = 15;
    private static final int ROOTED_DIRT_PATCH_RADIUS = 2;
    private static final double MUSHROOM_CHANCE_ON_ROOTED_DIRT = 1.00D;

    /**
     * Buried leaves get 15 to 25 attempts up to 4 blocks out on x and z, one layer below the base.
     */
    private static final double BURIED_LEAF_CHANCE_PER_TREE = 1.00D;
    private static final int MIN_BURIED_LEAVES_PER_TREE = 15;
    private static final int MAX_BURIED_LEAVES_PER_TREE = 25;
    private static final int BURIED_LEAF_RADIUS = 4;

    /**
     * Lichen is rolled for each horizontal side of each vertical log found. Buttons are rolled
     * once per vertical log and skipped on any log with structure-tagged blocks within 4 blocks on
     * every axis.
     */
    private static final double LICHEN_CHANCE_PER_LOG_SIDE = 0.12D;
    private static final double BUTTON_CHANCE_PER_LOG = 0.75D;
    private static final int BUTTON_STRUCTURE_AVOID_RADIUS = 4;

    /**
     * Canopy branches have one roll per tree and one per horizontal side, are 1 or 2 blocks long,
     * and may start one block lower when a vertical log is there.
     */
    private static final double CANOPY_BRANCH_CHANCE_PER_TREE = 1.00D;
    private static final double CANOPY_BRANCH_CHANCE_PER_SIDE = 0.50D;
    private static final double LOWER_CANOPY_BRANCH_CHANCE = 0.50D;
    private static final int MIN_CANOPY_BRANCH_LENGTH = 1;
    private static final int MAX_CANOPY_BRANCH_LENGTH = 2;
    private static final boolean CANOPY_BRANCHES_CAN_REPLACE_LEAVES = true;

    // If enabled, canopy branches may only place blocks that replace or sit beside an existing tree foliage block.
    private static final boolean CANOPY_BRANCH_BLOCKS_MUST_TOUCH_LEAVES = true;

    /**
     * Chunks waiting for decoration, in arrival order; onServerTick puts entries that aren't due
     * or aren't ready back at the tail.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Holds the makeKey key of every chunk queued since the last server stop. A key is added when
     * the chunk is queued and kept after decoration, so a chunk is queued at most once per run.
     */
    private static final Set<String> QUEUED_OR_DONE = new HashSet<>();

    // A world opened after the server stops starts with no keys and no queued chunks.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_CHUNKS.clear();
        QUEUED_OR_DONE.clear();
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only chunks generated for the first time are decorated; chunks loaded again from disk
        // are skipped.
        if (!event.isNewChunk()) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        // The key joins the level's id with the chunk x and z. For example, chunk 3,-2 ends in
        // ":3,-2", and the same position in another level gets a different key.
        String key = makeKey(level, chunk.m_7697_());

        if (QUEUED_OR_DONE.contains(key)) {
            return;
        }

        // The key is recorded as the entry is queued, so a second load event for the same chunk
        // while it waits adds nothing.
        QUEUED_OR_DONE.add(key);
        // Decoration becomes due once m_46467_ reaches its current value plus
        // DECORATION_DELAY_TICKS; a current value of 1000 gives a due value of 1040.
        PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        int processed = 0;
        int checked = 0;
        // Snapshot of the queue length, so entries put back at the tail aren't polled a second
        // time in the same tick.
        int maxChecks = PENDING_CHUNKS.size();

        // The loop stops on an empty queue, after MAX_CHUNKS_PER_TICK decorations, or after
        // maxChecks polls, whichever comes first.
        while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
            checked++;

            PendingChunk pending = PENDING_CHUNKS.poll();

            // Not yet due, so the entry goes back to the tail unchanged.
            if (pending.level.m_46467_() < pending.decorateAt) {
                PENDING_CHUNKS.add(pending);
                continue;
            }

            // If m_7232_ fails for the chunk coordinates, the entry is rebuilt with a due value 20
            // past the current m_46467_ value instead of its old one.
            if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
                PENDING_CHUNKS.add(new PendingChunk(pending.level, pending.chunkPos, pending.level.m_46467_() + 20L));
                continue;
            }

            LevelChunk chunk = pending.level.m_6325_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_);
            decorateChunk(pending.level, chunk);
            processed++;
        }
    }

    private static void decorateChunk(ServerLevel level, LevelChunk chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        // Seeding from the level and the chunk position gives the same chunk in the same world the
        // same draws, as long as the blocks read are the same.
        RandomSource random = RandomSource.m_216335_(chunkSeed(level, chunkPos));

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Each column is scanned from one above m_141937_ to two below m_151558_, and every block
        // in that range is tested as a tree base.
        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        // Shifting left by 4 multiplies by 16 to give the chunk's first block column: chunk x 3
        // starts at block x 48, and chunk x -2 starts at -32.
        int chunkX = chunkPos.f_45578_ << 4;
        int chunkZ = chunkPos.f_45579_ << 4;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY + 1; y < maxY - 1; y++) {
                    pos.m_122178_(chunkX + x, y, chunkZ + z);

                    BlockState trunkState = level.m_8055_(pos);

                    if (!isTreeBase(level, pos, trunkState)) {
                        continue;
                    }

                    BlockPos basePos = pos.m_7949_();
                    // netherTree decides which ground blocks may be replaced, and it turns off
                    // moss, mushrooms and lichen for that tree.
                    boolean netherTree = isNetherTreeTrunk(trunkState);
                    // isTreeBase already ran this search, but only as a yes or no. The matching
                    // foliage state itself is needed here, because placeBuriedLeaves and
                    // placeCanopyBranches use it.
                    BlockState foliageState = findConnectedFoliageState(level, basePos, trunkState);

                    if (foliageState == null) {
                        continue;
                    }

                    decorateTreeBase(level, basePos, trunkState, foliageState, netherTree, random);
                }
            }
        }
    }

    /**
     * Runs every decoration pass for one trunk base. All passes draw from the same random source
     * in this fixed order, so moving a pass or adding a draw changes the results of every later
     * pass and every later tree in the chunk for the same seed. Buttons and lichen both use only
     * sides that pass m_46859_, so buttons run first and claim their sides before lichen.
     */
    private static void decorateTreeBase(
            ServerLevel level,
            BlockPos basePos,
            BlockState trunkState,
            BlockState foliageState,
            boolean netherTree,
            RandomSource random
    ) {
        if (random.m_188500_() <= ROOT_CHANCE_PER_TREE) {
            placeRoots(level, basePos, trunkState, netherTree, random);
        }

        if (random.m_188500_() <= ROOTED_DIRT_CHANCE_PER_TREE) {
            placeRootedDirtPatches(level, basePos, netherTree, random);
        }

        if (random.m_188500_() <= BURIED_LEAF_CHANCE_PER_TREE) {
            placeBuriedLeaves(level, basePos, foliageState, netherTree, random);
        }

        if (random.m_188500_() <= CANOPY_BRANCH_CHANCE_PER_TREE) {
            placeCanopyBranches(level, basePos, trunkState, foliageState, random);
        }

        placeButtonsOnConnectedTrunk(level, basePos, random);

        // Nether trees get no lichen.
        if (!netherTree) {
            placeLichenOnConnectedTrunk(level, basePos, random);
        }
    }

    /**
     * A base is a vertical log with no trunk block under it and with trunk or matching foliage
     * directly above. Matching foliage must also be reachable through connected trunk blocks
     * within the search limit.
     */
    private static boolean isTreeBase(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isVerticalLog(state)) {
            return false;
        }

        // Only start decorations on the bottom of the trunk.
        // This matters for roots and rooted dirt.
        if (isTrunkBlock(level.m_8055_(pos.m_7495_()))) {
            return false;
        }

        // The block above the base must be more trunk or matching foliage.
        BlockState above = level.m_8055_(pos.m_7494_());

        if (!isTrunkBlock(above) && !isTreeFoliageForTrunk(above, state)) {
            return false;
        }

        return findConnectedFoliageState(level, pos, state) != null;
    }

    /**
     * States without the axis property count as vertical. States with it must be on the Y axis, so
     * sideways branch logs never count as a base.
     */
    private static boolean isVerticalLog(BlockState state) {
        if (!isTrunkBlock(state)) {
            return false;
        }

        if (!state.m_61138_(RotatedPillarBlock.f_55923_)) {
            return true;
        }

        return state.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y;
    }

    private static boolean isTrunkBlock(BlockState state) {
        // A trunk is any block in tag f_13106_ or one of the eight blocks in isNetherTreeTrunk.
        return state.m_204336_(BlockTags.f_13106_) || isNetherTreeTrunk(state);
    }

    /**
     * The first four blocks are the ones isCrimsonTrunk tests and the last four are the ones
     * isWarpedTrunk tests; any of the eight marks a nether tree.
     */
    private static boolean isNetherTreeTrunk(BlockState state) {
        return state.m_60713_(Blocks.f_50695_)
                || state.m_60713_(Blocks.f_50696_)
                || state.m_60713_(Blocks.f_50697_)
                || state.m_60713_(Blocks.f_50698_)
                || state.m_60713_(Blocks.f_50686_)
                || state.m_60713_(Blocks.f_50687_)
                || state.m_60713_(Blocks.f_50688_)
                || state.m_60713_(Blocks.f_50689_);
    }

    private static boolean isCrimsonTrunk(BlockState state) {
        return state.m_60713_(Blocks.f_50695_)
                || state.m_60713_(Blocks.f_50696_)
                || state.m_60713_(Blocks.f_50697_)
                || state.m_60713_(Blocks.f_50698_);
    }

    private static boolean isWarpedTrunk(BlockState state) {
        return state.m_60713_(Blocks.f_50686_)
                || state.m_60713_(Blocks.f_50687_)
                || state.m_60713_(Blocks.f_50688_)
                || state.m_60713_(Blocks.f_50689_);
    }

    /**
     * Each of the two nether trunk groups accepts only its own single foliage block. Because of
     * this, a nether trunk never treats blocks in the f_13035_ tag as its foliage.
     */
    private static boolean isTreeFoliageForTrunk(BlockState foliageState, BlockState trunkState) {
        if (isCrimsonTrunk(trunkState)) {
            return foliageState.m_60713_(Blocks.f_50451_);
        }

        if (isWarpedTrunk(trunkState)) {
            return foliageState.m_60713_(Blocks.f_50692_);
        }

        // All other trees use the leaves tag.
        return foliageState.m_204336_(BlockTags.f_13035_);
    }

    /**
     * Tries each of the four horizontal sides in shuffled order. Each root is sunk into the ground
     * layer one below the base, step blocks out along the side and shifted sideways by sideOffset.
     * With lengths of 1 to 1, every root is a single block. With longer lengths, the loop stops at
     * the first spot that can't be replaced, so a root never has a gap.
     */
    private static void placeRoots(
            ServerLevel level,
            BlockPos basePos,
            BlockState trunkState,
            boolean netherTree,
            RandomSource random
    ) {
        List<Direction> directions = shuffledHorizontalDirections(random);

        // Roots use the trunk's wood variant when one is registered, and the trunk state itself
        // otherwise.
        BlockState rootState = getWoodVariantState(trunkState);

        for (Direction direction : directions) {
            if (random.m_188500_() > ROOT_CHANCE_PER_SIDE) {
                continue;
            }

            int length = randomIntBetween(random, MIN_ROOT_LENGTH, MAX_ROOT_LENGTH);
            // Subtracting 1 centres the m_188503_(3) draw on zero, giving a sideways shift in the
            // coin-flipped direction.
            int sideOffset = random.m_188503_(3) - 1;
            Direction sideways = random.m_188499_() ? direction.m_122427_() : direction.m_122428_();

            for (int step = 1; step <= length; step++) {
                BlockPos rootPos = basePos.m_5484_(direction, step).m_5484_(sideways, sideOffset).m_7495_();

                // Passing true lets a replaceable block sit above the root spot.
                if (!canReplaceGroundWithDecoration(level, rootPos, true, netherTree)) {
                    break;
                }

                // The root log lies along the axis of the side it grows toward, not along the
                // trunk's Y axis.
                BlockState placedRootState = withAxis(rootState, direction.m_122434_());
                level.m_7731_(rootPos, placedRootState, 2);
                // The ground check allowed a replaceable block above the root, so that spot goes
                // through m_46961_ with false. Moss is then placed there only where m_60795_
                // holds.
                level.m_46961_(rootPos.m_7494_(), false);

                if (!netherTree) {
                    tryPlaceMossCarpet(level, rootPos.m_7494_(), random, MOSS_CHANCE_ON_ROOT);
                }

                // A raised root is tried only on the first block of a root, on top of it, and it
                // keeps the same axis.
                if (step == 1 && random.m_188500_() < RAISED_ROOT_CHANCE) {
                    tryPlaceRaisedRoot(level, rootPos.m_7494_(), placedRootState, netherTree, random);
                }
            }
        }
    }

    /**
     * Puts the root state on top of a sunken root when that spot passes m_46749_ and either
     * m_60795_ or m_247087_. It may then add moss above, using the higher raised-root chance.
     */
    private static void tryPlaceRaisedRoot(
            ServerLevel level,
            BlockPos raisedRootPos,
            BlockState rootState,
            boolean netherTree,
            RandomSource random
    ) {
        if (!level.m_46749_(raisedRootPos)) {
            return;
        }

        BlockState currentState = level.m_8055_(raisedRootPos);

        if (!currentState.m_60795_() && !currentState.m_247087_()) {
            return;
        }

        level.m_7731_(raisedRootPos, rootState, 2);

        if (!netherTree) {
            tryPlaceMossCarpet(level, raisedRootPos.m_7494_(), random, MOSS_CHANCE_ON_RAISED_ROOT);
        }
    }

    /**
     * The spot straight under the trunk is attempted first with no offset. Then 5 to 15 more spots
     * are tried in the 5 by 5 square one layer down, and the same spot may be drawn more than
     * once.
     */
    private static void placeRootedDirtPatches(ServerLevel level, BlockPos basePos, boolean netherTree, RandomSource random) {
        tryPlaceRootedDirt(level, basePos.m_7495_(), netherTree, random);

        int patches = randomIntBetween(random, MIN_ROOTED_DIRT_PATCHES_PER_TREE, MAX_ROOTED_DIRT_PATCHES_PER_TREE);

        for (int i = 0; i < patches; i++) {
            // The bound is 2 * 2 + 1 = 5, and subtracting 2 turns a draw of 0 to 4 into an offset
            // from -2 to 2.
            int dx = random.m_188503_((ROOTED_DIRT_PATCH_RADIUS * 2) + 1) - ROOTED_DIRT_PATCH_RADIUS;
            int dz = random.m_188503_((ROOTED_DIRT_PATCH_RADIUS * 2) + 1) - ROOTED_DIRT_PATCH_RADIUS;
            tryPlaceRootedDirt(level, basePos.m_7918_(dx, -1, dz), netherTree, random);
        }
    }

    /**
     * Passing false means the block above must pass m_60795_, so a replaceable block above stops
     * the rooted dirt. Only non-nether trees get a mushroom attempt on top.
     */
    private static void tryPlaceRootedDirt(ServerLevel level, BlockPos dirtPos, boolean netherTree, RandomSource random) {
        if (!canReplaceGroundWithDecoration(level, dirtPos, false, netherTree)) {
            return;
        }

        level.m_7731_(dirtPos, netherTree ? Blocks.f_50136_.m_49966_() : Blocks.f_152549_.m_49966_(), 2);

        if (!netherTree) {
            tryPlaceMushroom(level, dirtPos.m_7494_(), random);
        }
    }

    /**
     * Replaces 15 to 25 ground spots one layer below the base, up to 4 blocks out on x and z, so
     * the leaves lie level with the ground. A drawn spot that fails the ground check is skipped,
     * not redrawn.
     */
    private static void placeBuriedLeaves(
            ServerLevel level,
            BlockPos basePos,
            BlockState leafState,
            boolean netherTree,
            RandomSource random
    ) {
        int patches = randomIntBetween(random, MIN_BURIED_LEAVES_PER_TREE, MAX_BURIED_LEAVES_PER_TREE);
        // The foliage is converted once, outside the loop, and reused for every spot.
        BlockState placedLeafState = persistentLeafState(leafState);

        for (int i = 0; i < patches; i++) {
            // A bound of 9 minus 4 gives offsets from -4 to 4. That covers 81 spots, and 80 of
            // them can receive leaves once the centre is excluded.
            int dx = random.m_188503_((BURIED_LEAF_RADIUS * 2) + 1) - BURIED_LEAF_RADIUS;
            int dz = random.m_188503_((BURIED_LEAF_RADIUS * 2) + 1) - BURIED_LEAF_RADIUS;

            // The spot directly under the trunk is skipped.
            if (dx == 0 && dz == 0) {
                continue;
            }

            BlockPos leafPos = basePos.m_7918_(dx, -1, dz);

            if (canReplaceGroundWithDecoration(level, leafPos, true, netherTree)) {
                level.m_7731_(leafPos, placedLeafState, 2);
                // As with roots, a replaceable block was allowed above, so that spot goes through
                // m_46961_ with false.
                level.m_46961_(leafPos.m_7494_(), false);
            }
        }
    }

    /**
     * Finds where the trunk meets its foliage and grows up to four short sideways branches from
     * there, one for each horizontal side that passes its roll. The shuffled side order and each
     * side's draws all come from the chunk's random source.
     */
    private static void placeCanopyBranches(
            ServerLevel level,
            BlockPos basePos,
            BlockState trunkState,
            BlockState leafState,
            RandomSource random
    ) {
        // No branches are placed when the climb finds no matching foliage.
        BlockPos canopyPos = findCanopyStart(level, basePos, trunkState);

        if (canopyPos == null) {
            return;
        }

        for (Direction direction : shuffledHorizontalDirections(random)) {
            if (random.m_188500_() > CANOPY_BRANCH_CHANCE_PER_SIDE) {
                continue;
            }

            BlockPos originPos = canopyPos;

            // Sometimes start one block lower when the block below is still a vertical log.
            if (random.m_188500_() < LOWER_CANOPY_BRANCH_CHANCE && isVerticalLog(level.m_8055_(canopyPos.m_7495_()))) {
                originPos = canopyPos.m_7495_();
            }

            int length = randomIntBetween(random, MIN_CANOPY_BRANCH_LENGTH, MAX_CANOPY_BRANCH_LENGTH);
            // The length and origin draws are used up even when placeCanopyBranch refuses the
            // whole branch.
            placeCanopyBranch(level, originPos, trunkState, leafState, direction, length);
        }
    }

    /**
     * Climbs straight up from the base one block at a time, for up to 24 blocks. It returns the
     * first vertical log with matching foliage on any face or directly above. For example, if
     * foliage first touches the fifth log, the result is four above the base. A non-vertical
     * block, a failed m_46749_ check, or 24 logs without foliage give null.
     */
    private static BlockPos findCanopyStart(ServerLevel level, BlockPos basePos, BlockState trunkState) {
        BlockPos current = basePos;

        for (int searched = 0; searched < MAX_LOG_CONNECTION_SEARCH; searched++) {
            if (!level.m_46749_(current)) {
                return null;
            }

            BlockState currentState = level.m_8055_(current);

            if (!isVerticalLog(currentState)) {
                return null;
            }

            if (hasAdjacentFoliage(level, current, trunkState)) {
                return current;
            }

            BlockPos above = current.m_7494_();

            if (!level.m_46749_(above)) {
                return null;
            }

            BlockState aboveState = level.m_8055_(above);

            if (isTreeFoliageForTrunk(aboveState, trunkState)) {
                return current;
            }

            if (!isVerticalLog(aboveState)) {
                return null;
            }

            current = above;
        }

        return null;
    }

    /**
     * Faces that fail m_46749_ are skipped, so a trunk at a loaded edge can match only through
     * faces that pass it.
     */
    private static boolean hasAdjacentFoliage(ServerLevel level, BlockPos center, BlockState trunkState) {
        for (Direction direction : Direction.values()) {
            BlockPos checkPos = center.m_121945_(direction);

            if (!level.m_46749_(checkPos)) {
                continue;
            }

            if (isTreeFoliageForTrunk(level.m_8055_(checkPos), trunkState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a branch of length blocks from the trunk state turned onto the branch's axis. Both
     * loops compute positions through canopyBranchPos, so the checked positions and the placed
     * positions are the same. Only the second block gets leaves around it, so a one-block branch
     * adds no leaves.
     */
    private static void placeCanopyBranch(
            ServerLevel level,
            BlockPos originPos,
            BlockState trunkState,
            BlockState leafState,
            Direction direction,
            int length
    ) {
        BlockState branchState = withAxis(trunkState, direction.m_122434_());

        // Validate the full branch first so a blocked position does not leave
        // a partially built branch behind.
        for (int step = 1; step <= length; step++) {
            BlockPos branchPos = canopyBranchPos(originPos, direction, step);

            if (!canPlaceCanopyBranchBlock(level, branchPos, trunkState)) {
                return;
            }
        }

        for (int step = 1; step <= length; step++) {
            BlockPos branchPos = canopyBranchPos(originPos, direction, step);
            level.m_7731_(branchPos, branchState, 2);

            if (step == 2) {
                placeLeavesAroundSecondBranchBlock(level, branchPos, leafState);
            }
        }
    }

    /**
     * Leaves are placed on the five faces other than the bottom, but only where m_46749_ and
     * m_46859_ both hold; other existing blocks stay in place.
     */
    private static void placeLeavesAroundSecondBranchBlock(ServerLevel level, BlockPos branchPos, BlockState leafState) {
        BlockState placedLeafState = persistentLeafState(leafState);

        for (Direction leafDirection : Direction.values()) {
            if (leafDirection == Direction.DOWN) {
                continue;
            }

            BlockPos leafPos = branchPos.m_121945_(leafDirection);

            if (level.m_46749_(leafPos) && level.m_46859_(leafPos)) {
                level.m_7731_(leafPos, placedLeafState, 2);
            }
        }
    }

    /**
     * For origin (0, 70, 0) going east, step 1 gives (1, 70, 0) and step 2 gives (2, 71, 0), so a
     * two-block branch climbs diagonally.
     */
    private static BlockPos canopyBranchPos(BlockPos originPos, Direction direction, int step) {
        // Branch blocks extend outward from the origin; from the second block on,
        // the branch is raised by one block.
        BlockPos branchPos = originPos.m_5484_(direction, step);

        if (step >= 2) {
            branchPos = branchPos.m_7494_();
        }

        return branchPos;
    }

    /**
     * With both settings true, a foliage block of the tree's type may always be overwritten. Any
     * other spot must touch such foliage on one of its six faces and pass m_60795_ or m_247087_.
     * Positions that fail m_46749_ are refused.
     */
    private static boolean canPlaceCanopyBranchBlock(ServerLevel level, BlockPos branchPos, BlockState trunkState) {
        if (!level.m_46749_(branchPos)) {
            return false;
        }

        BlockState currentState = level.m_8055_(branchPos);
        boolean replacingLeaves = isTreeFoliageForTrunk(currentState, trunkState);

        if (replacingLeaves && !CANOPY_BRANCHES_CAN_REPLACE_LEAVES) {
            return false;
        }

        if (CANOPY_BRANCH_BLOCKS_MUST_TOUCH_LEAVES
                && !replacingLeaves
                && !hasAdjacentFoliage(level, branchPos, trunkState)) {
            return false;
        }

        return currentState.m_60795_() || currentState.m_247087_() || replacingLeaves;
    }

    /**
     * Walks the trunk blocks joined to the base through their six faces, breadth first, and gives
     * each vertical log one roll against BUTTON_CHANCE_PER_LOG. Trunk blocks on other axes are
     * walked through but get no button. Once the checked set holds 24 positions nothing more is
     * added, so at most 24 blocks are visited, base included.
     */
    private static void placeButtonsOnConnectedTrunk(ServerLevel level, BlockPos basePos, RandomSource random) {
        Queue<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();

        open.add(basePos);
        checked.add(basePos);

        while (!open.isEmpty()) {
            BlockPos current = open.poll();
            BlockState currentState = level.m_8055_(current);

            // Because of the short circuit, only vertical logs use up a random draw.
            if (isVerticalLog(currentState) && random.m_188500_() <= BUTTON_CHANCE_PER_LOG) {
                tryPlaceButtonOnLog(level, current, currentState, random);
            }

            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.m_121945_(direction);

                if (!level.m_46749_(neighbor)) {
                    continue;
                }

                if (!isTrunkBlock(level.m_8055_(neighbor))) {
                    continue;
                }

                if (checked.size() >= MAX_LOG_CONNECTION_SEARCH) {
                    continue;
                }

                if (checked.add(neighbor)) {
                    open.add(neighbor);
                }
            }
        }
    }

    /**
     * Attaches at most one button to a horizontal side of the log. The button type comes from the
     * log's registry id, and the attempt is dropped near any block in the tags checked by
     * hasNearbyStructureBlocks.
     */
    private static void tryPlaceButtonOnLog(ServerLevel level, BlockPos logPos, BlockState logState, RandomSource random) {
        Block button = getMatchingButton(logState.m_60734_());

        if (!(button instanceof ButtonBlock)) {
            return;
        }

        if (hasNearbyStructureBlocks(level, logPos, BUTTON_STRUCTURE_AVOID_RADIUS)) {
            return;
        }

        // Only empty sides are used, minus sides where a neighbouring position
        // already has a button facing the same way.
        List<Direction> validSides = getValidButtonSides(level, logPos);

        if (validSides.isEmpty()) {
            return;
        }

        removeRepeatedButtonSides(level, logPos, validSides);

        // The filter above can remove every remaining side, so the list is checked again.
        if (validSides.isEmpty()) {
            return;
        }

        Direction side = validSides.get(random.m_188503_(validSides.size()));
        BlockPos buttonPos = logPos.m_121945_(side);

        // The button is wall-mounted, faces the chosen side, and has f_51045_ set to false.
        BlockState buttonState = button.m_49966_()
                .m_61124_(ButtonBlock.f_53179_, AttachFace.WALL)
                .m_61124_(ButtonBlock.f_54117_, side)
                .m_61124_(ButtonBlock.f_51045_, false);

        // The button is placed only if m_60710_ accepts the state at that position.
        if (buttonState.m_60710_(level, buttonPos)) {
            level.m_7731_(buttonPos, buttonState, 2);
        }
    }

    /**
     * A side is valid when the position next to the log on that side passes both m_46749_ and
     * m_46859_.
     */
    private static List<Direction> getValidButtonSides(ServerLevel level, BlockPos logPos) {
        List<Direction> valid = new ArrayList<>();

        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos buttonPos = logPos.m_121945_(side);

            if (!level.m_46749_(buttonPos) || !level.m_46859_(buttonPos)) {
                continue;
            }

            valid.add(side);
        }

        return valid;
    }

    /**
     * Drops a side when the position above, below, or beside the log along that side's row already
     * has a button on the same side. This keeps buttons from lining up in a column or row. The
     * four positions are checked by position only and need not be logs.
     */
    private static void removeRepeatedButtonSides(ServerLevel level, BlockPos logPos, List<Direction> validSides) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (hasButtonOnSameSide(level, logPos.m_7494_(), side)
                    || hasButtonOnSameSide(level, logPos.m_7495_(), side)
                    || hasButtonOnSameSide(level, logPos.m_121945_(side.m_122427_()), side)
                    || hasButtonOnSameSide(level, logPos.m_121945_(side.m_122428_()), side)) {
                validSides.remove(side);
            }
        }
    }

    /**
     * Looks one step out from nearbyLogPos along side and matches only a ButtonBlock whose facing
     * equals side.
     */
    private static boolean hasButtonOnSameSide(ServerLevel level, BlockPos nearbyLogPos, Direction side) {
        BlockPos buttonPos = nearbyLogPos.m_121945_(side);

        if (!level.m_46749_(buttonPos)) {
            return false;
        }

        BlockState state = level.m_8055_(buttonPos);

        if (!(state.m_60734_() instanceof ButtonBlock)) {
            return false;
        }

        if (!state.m_61138_(ButtonBlock.f_54117_)) {
            return false;
        }

        return state.m_61143_(ButtonBlock.f_54117_) == side;
    }

    /**
     * Scans the full cube with sides of 2 * radius + 1; a radius of 4 gives 9 * 9 * 9 = 729
     * positions. The first block in any of the eight tags returns true, and positions failing
     * m_46749_ are skipped.
     */
    private static boolean hasNearbyStructureBlocks(ServerLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);

                    if (!level.m_46749_(pos)) {
                        continue;
                    }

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

    /**
     * Derives a button id in the same namespace from the log's registry id. "stripped_" is removed
     * wherever it appears, and then one of four suffixes is cut off. For example,
     * "stripped_oak_log" becomes "oak_log", then "oak", and the lookup is for "oak_button". A path
     * with none of the suffixes, or a result that isn't a ButtonBlock, gives null.
     */
    private static Block getMatchingButton(Block logBlock) {
        ResourceLocation logId = ForgeRegistries.BLOCKS.getKey(logBlock);

        if (logId == null) {
            return null;
        }

        String namespace = logId.m_135827_();
        String path = logId.m_135815_();

        path = path.replace("stripped_", "");

        if (path.endsWith("_log")) {
            // Each cut length matches its suffix: 4 for "_log", 5 for "_wood" and "_stem", and 7
            // for "_hyphae".
            path = path.substring(0, path.length() - 4);
        } else if (path.endsWith("_wood")) {
            path = path.substring(0, path.length() - 5);
        } else if (path.endsWith("_stem")) {
            path = path.substring(0, path.length() - 5);
        } else if (path.endsWith("_hyphae")) {
            path = path.substring(0, path.length() - 7);
        } else {
            return null;
        }

        ResourceLocation buttonId = new ResourceLocation(namespace, path + "_button");
        Block button = ForgeRegistries.BLOCKS.getValue(buttonId);

        if (button instanceof ButtonBlock) {
            return button;
        }

        return null;
    }

    /**
     * Uses the same bounded walk as placeButtonsOnConnectedTrunk, visiting at most 24 connected
     * trunk blocks. Here, though, every vertical log visited gets a lichen attempt with no roll
     * per log.
     */
    private static void placeLichenOnConnectedTrunk(ServerLevel level, BlockPos basePos, RandomSource random) {
        Queue<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();

        open.add(basePos);
        checked.add(basePos);

        while (!open.isEmpty()) {
            BlockPos current = open.poll();
            BlockState currentState = level.m_8055_(current);

            if (isVerticalLog(currentState)) {
                tryPlaceLichen(level, current, random);
            }

            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.m_121945_(direction);

                if (!level.m_46749_(neighbor)) {
                    continue;
                }

                if (!isTrunkBlock(level.m_8055_(neighbor))) {
                    continue;
                }

                if (checked.size() >= MAX_LOG_CONNECTION_SEARCH) {
                    continue;
                }

                if (checked.add(neighbor)) {
                    open.add(neighbor);
                }
            }
        }
    }

    /**
     * Each horizontal side gets its own roll in shuffled order, so a log can get lichen on several
     * sides. Each spot must pass m_46749_ and m_46859_, and m_60710_ must accept the lichen state.
     */
    private static void tryPlaceLichen(ServerLevel level, BlockPos logPos, RandomSource random) {
        for (Direction side : shuffledHorizontalDirections(random)) {
            if (random.m_188500_() > LICHEN_CHANCE_PER_LOG_SIDE) {
                continue;
            }

            BlockPos lichenPos = logPos.m_121945_(side);

            if (!level.m_46749_(lichenPos) || !level.m_46859_(lichenPos)) {
                continue;
            }

            BlockState lichenState = Blocks.f_152475_.m_49966_()
                    .m_61124_(MultifaceBlock.m_153933_(side.m_122424_()), true);

            if (lichenState.m_60710_(level, lichenPos)) {
                level.m_7731_(lichenPos, lichenState, 2);
            }
        }
    }

    private static boolean canReplaceDirtWithDecoration(ServerLevel level, BlockPos groundPos, boolean allowReplaceableAbove) {
        return canReplaceGroundWithDecoration(level, groundPos, allowReplaceableAbove, false);
    }

    /**
     * A spot qualifies when it and the block above both pass m_46749_. The ground must be in
     * canReplaceNetherGround for nether trees or in tag f_144274_ for others. The block above must
     * pass m_60795_, or m_247087_ when allowReplaceableAbove is true. Roots and buried leaves pass
     * true, and rooted dirt passes false.
     */
    private static boolean canReplaceGroundWithDecoration(
            ServerLevel level,
            BlockPos groundPos,
            boolean allowReplaceableAbove,
            boolean netherGround
    ) {
        if (!level.m_46749_(groundPos) || !level.m_46749_(groundPos.m_7494_())) {
            return false;
        }

        BlockState currentState = level.m_8055_(groundPos);
        BlockState aboveState = level.m_8055_(groundPos.m_7494_());

        if (netherGround) {
            if (!canReplaceNetherGround(currentState)) {
                return false;
            }
        } else {
            if (!currentState.m_204336_(BlockTags.f_144274_)) {
                return false;
            }
        }

        if (aboveState.m_60795_()) {
            return true;
        }

        return allowReplaceableAbove && aboveState.m_247087_();
    }

    /**
     * One of these five blocks, f_50136_, is also what tryPlaceRootedDirt places for nether trees,
     * so a spot converted earlier still qualifies for later passes.
     */
    private static boolean canReplaceNetherGround(BlockState state) {
        return state.m_60713_(Blocks.f_50134_)
                || state.m_60713_(Blocks.f_50699_)
                || state.m_60713_(Blocks.f_50690_)
                || state.m_60713_(Blocks.f_50136_)
                || state.m_60713_(Blocks.f_50135_);
    }

    // Tree Block Filters
    // If a mod's tree is not fully recognized by the world scan, edit one of these
    // metadata sources:
    // 1. isTreeFoliageForTrunk: controls which blocks count as connected foliage.
    // 2. isTrunkBlock / isNetherTreeTrunk: controls which blocks count as tree trunk logs.
    // 3. getWoodVariantState: controls how roots turn logs into wood blocks.
    // 4. getMatchingButton: controls which button block is attached to each trunk type.

    private static BlockState findConnectedFoliageState(ServerLevel level, BlockPos start, BlockState trunkState) {
        // Breadth-first search from start through trunk blocks on all six faces. It returns the
        // first neighbouring state that is foliage for trunkState, or null if none is reached.
        // Trunk neighbours are queued only while the checked set holds fewer than 24 positions.
        // Only neighbours are tested, never start itself.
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

                BlockState state = level.m_8055_(neighbor);

                if (isTreeFoliageForTrunk(state, trunkState)) {
                    return state;
                }

                // The foliage test runs first, so foliage next to any visited block is still found
                // after the queue limit is reached.
                if (isTrunkBlock(state) && checked.size() < MAX_LOG_CONNECTION_SEARCH) {
                    if (checked.add(neighbor)) {
                        open.add(neighbor);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps a log to its wood block by registry path in the same namespace: "_log" becomes "_wood"
     * and "_stem" becomes "_hyphae", so "spruce_log" maps to "spruce_wood". Any other path, or a
     * lookup giving null or Blocks.f_50016_, returns the trunk state unchanged. The wood block's
     * default state is returned, so the caller sets the axis.
     */
    private static BlockState getWoodVariantState(BlockState trunkState) {
        ResourceLocation trunkId = trunkState.m_60734_().m_204297_().m_205785_().m_135782_();

        String path = trunkId.m_135815_();
        String rootPath;

        if (path.endsWith("_log")) {
            rootPath = path.substring(0, path.length() - 4) + "_wood";
        } else if (path.endsWith("_stem")) {
            rootPath = path.substring(0, path.length() - 5) + "_hyphae";
        } else {
            return trunkState;
        }

        Block woodBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(trunkId.m_135827_(), rootPath));

        if (woodBlock == null || woodBlock == Blocks.f_50016_) {
            return trunkState;
        }

        return woodBlock.m_49966_();
    }

    /**
     * States without the axis property are returned unchanged.
     */
    private static BlockState withAxis(BlockState state, Direction.Axis axis) {
        if (state.m_61138_(RotatedPillarBlock.f_55923_)) {
            return state.m_61124_(RotatedPillarBlock.f_55923_, axis);
        }

        return state;
    }

    /**
     * Sets f_54419_ to true and f_54418_ to 1 only when the state has those properties; other
     * foliage states pass through as they are.
     */
    private static BlockState persistentLeafState(BlockState leafState) {
        BlockState placedLeafState = leafState;

        if (placedLeafState.m_61138_(LeavesBlock.f_54419_)) {
            placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54419_, true);
        }

        if (placedLeafState.m_61138_(LeavesBlock.f_54418_)) {
            placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54418_, 1);
        }

        return placedLeafState;
    }

    /**
     * The roll comes first, and then mossPos must pass m_46749_ and m_60795_, so a replaceable
     * block there is never overwritten.
     */
    private static void tryPlaceMossCarpet(ServerLevel level, BlockPos mossPos, RandomSource random, double chance) {
        if (random.m_188500_() > chance) {
            return;
        }

        if (level.m_46749_(mossPos) && level.m_8055_(mossPos).m_60795_()) {
            level.m_7731_(mossPos, Blocks.f_152543_.m_49966_(), 2);
        }
    }

    /**
     * After the roll, the spot above the rooted dirt must pass m_46749_ and m_60795_. A coin flip
     * then picks one of two blocks, which is placed only if m_60710_ accepts it.
     */
    private static void tryPlaceMushroom(ServerLevel level, BlockPos mushroomPos, RandomSource random) {
        if (random.m_188500_() > MUSHROOM_CHANCE_ON_ROOTED_DIRT) {
            return;
        }

        if (!level.m_46749_(mushroomPos) || !level.m_8055_(mushroomPos).m_60795_()) {
            return;
        }

        BlockState mushroomState = random.m_188499_()
                ? Blocks.f_50072_.m_49966_()
                : Blocks.f_50073_.m_49966_();

        if (mushroomState.m_60710_(level, mushroomPos)) {
            level.m_7731_(mushroomPos, mushroomState, 2);
        }
    }

    private static List<Direction> shuffledHorizontalDirections(RandomSource random) {
        List<Direction> directions = new ArrayList<>();

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            directions.add(direction);
        }

        // The shuffle uses a java.util.Random seeded from one draw of the chunk's source, so the
        // order repeats for the chunk and uses exactly one draw.
        Collections.shuffle(directions, new Random(random.m_188505_()));
        return directions;
    }

    private static int randomIntBetween(RandomSource random, int min, int max) {
        // The range includes both ends: 5 and 15 give a bound of 11, added to 5. When min equals
        // max the bound is 1.
        return min + random.m_188503_((max - min) + 1);
    }

    private static long chunkSeed(ServerLevel level, ChunkPos pos) {
        // The int chunk coordinates are widened to long before the multiply, so the products don't
        // wrap at int range. The results are then XORed with the value of m_7328_ and a fixed
        // constant.
        return level.m_7328_() ^ (pos.f_45578_ * 68491874231L) ^ (pos.f_45579_ * 31894761283L) ^ 0x5DEECE66DL;
    }

    private static String makeKey(ServerLevel level, ChunkPos pos) {
        // The level id comes first, so equal chunk positions in different levels give different
        // keys.
        return level.m_46472_().m_135782_().toString() + ":" + pos.f_45578_ + "," + pos.f_45579_;
    }

    /**
     * One queued chunk: its level, its chunk position, and the m_46467_ value at which it becomes
     * due. Entries never change, so a retry builds a new one.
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
