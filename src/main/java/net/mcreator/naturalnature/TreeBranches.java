/*
 * Adds short horizontal log branches to trees in newly generated server chunks, some of them
 * ending in a small cluster of leaf blocks. A chunk load event queues each new chunk once, with a
 * due time. The end-of-tick handler drains due entries in small batches. decorateChunk then scans
 * every column for upright logs that pass isValidBranchLog and a coin flip. tryPlaceBranch copies
 * the trunk's block and the leaf state found by a bounded breadth-first search through connected
 * logs. The queue and key set are static state shared by all levels and cleared only on server
 * stop.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TreeBranches {

	/**
	 * Applied per qualifying log: about half of the logs that pass isValidBranchLog get a
	 * tryPlaceBranch call, and that call may still place nothing.
	 */
	private static final double BRANCH_CHANCE_PER_LOG = 0.50D;
	/**
	 * Drawn separately for each direction tried. A stub is a single log with no leaf tip; a leafy
	 * branch gets MIN_BRANCH_LENGTH plus a random offset bounded by MAX_BRANCH_LENGTH.
	 */
	private static final double STUB_CHANCE_INSTEAD_OF_LEAFY_BRANCH = 0.50D;

	private static final int MIN_BRANCH_LENGTH = 1;
	private static final int MAX_BRANCH_LENGTH = 2; // 1 or 2 blocks
	/**
	 * Caps the visited set in findConnectedLeafState, start position included, so a search queues
	 * at most 31 logs beyond the start.
	 */
	private static final int MAX_LOG_CONNECTION_SEARCH = 32;

	/**
	 * Added to the level's m_46467_ value when a chunk is queued; onServerTick leaves the entry
	 * waiting until that value is reached.
	 */
	private static final int DECORATION_DELAY_TICKS = 70;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * FIFO of chunks waiting for decoration; entries that are not yet due go back to the tail.
	 */
	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Keys are removed only when the server stops, so each dimension and chunk position is queued
	 * at most once per server run.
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
		// Only freshly generated server-side chunks qualify, so a chunk reloaded from storage is
		// not decorated again.
		if (!event.isNewChunk())
			return;
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		if (!(event.getChunk() instanceof LevelChunk chunk))
			return;

		// Key example: chunk (3, -5) gives the dimension key's m_135782_ text followed by ":3,-5".
		String key = makeKey(level, chunk.m_7697_());
		if (QUEUED_OR_DONE.contains(key))
			return;

		// Marked before decoration runs, so a second load event for the same chunk during this run
		// is ignored even while the chunk is still waiting.
		QUEUED_OR_DONE.add(key);
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Runs once per tick, in the END phase only.
		if (event.phase != TickEvent.Phase.END)
			return;
		int processed = 0;
		int checked = 0;
		// Each queued chunk is looked at no more than once per tick
		int maxChecks = PENDING_CHUNKS.size();

		// Example: with ten entries and none due, the loop polls and requeues all ten, then stops.
		// With ten due, loaded chunks, only four are decorated and the other six wait for later
		// ticks.
		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			// Not yet due: the entry goes back to the tail with its time unchanged.
			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// When m_7232_ is false for the chunk coordinates, the entry is requeued with a due
			// time 20 after the current value rather than dropped, and its key stays in
			// QUEUED_OR_DONE.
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

		// Seeded per chunk so the result depends only on world seed and chunk position
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 56237849123L) ^ ((long) chunkPos.f_45579_ * 91827364123L);
		// Example: chunk (1, 0) gives m_7328_() ^ 56237849123, because the z term is zero.
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		// Shifting by 4 multiplies by 16: chunk x = -2 starts at block x = -32, and the loop
		// covers -32 to -17.
		int startX = chunkPos.f_45578_ << 4;
		int startZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// Skips the lowest and highest layers of the level's height range.
				for (int y = minY + 1; y < maxY - 1; y++) {
					mutablePos.m_122178_(startX + x, y, startZ + z);

					BlockState trunkState = level.m_8055_(mutablePos);
					if (!isValidBranchLog(level, mutablePos, trunkState))
						continue;
					// The chance is drawn only for logs that passed validation, so the sequence of
					// draws depends on the blocks found as well as on the seed.
					if (random.m_188500_() > BRANCH_CHANCE_PER_LOG)
						continue;

					// m_7949_() is passed instead of mutablePos itself, which the loop rewrites on
					// the next iteration.
					tryPlaceBranch(level, mutablePos.m_7949_(), trunkState, random);
				}
			}
		}
	}

	/**
	 * Checks run cheapest first: tag f_13106_, an upright or axis-less state, another f_13106_
	 * block at m_7495_(), any f_13035_ block in a 7x7x7 cube, and only then the breadth-first
	 * search.
	 */
	private static boolean isValidBranchLog(ServerLevel level, BlockPos pos, BlockState state) {
		if (!state.m_204336_(BlockTags.f_13106_))
			return false;

		if (state.m_61138_(RotatedPillarBlock.f_55923_)
				&& state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
		return false;

		if (!level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_))
			return false;
		if (!hasNearbyLeaves(level, pos, 3))
			return false;

		return isConnectedToLeaves(level, pos);
	}

	private static void tryPlaceBranch(ServerLevel level, BlockPos trunkPos, BlockState trunkState, RandomSource random) {
		// The tip copies the state of the first f_13035_ block the search reaches; when no leaves
		// are connected, nothing is placed.
		BlockState leafState = findConnectedLeafState(level, trunkPos);
		if (leafState == null)
			return;

		List<Direction> directions = new ArrayList<>();
		for (Direction dir : Direction.Plane.HORIZONTAL)
			directions.add(dir);

		// Shuffled with a java.util.Random seeded from the chunk's random source, so the direction
		// order is reproducible per chunk.
		Collections.shuffle(directions, new Random(random.m_188505_()));

		for (Direction direction : directions) {
            // Stub choice and length are drawn before the checks, so a rejected direction still
            // consumes draws.
            boolean makeStub = random.m_188500_() < STUB_CHANCE_INSTEAD_OF_LEAFY_BRANCH;
			int length = makeStub ? 1 : MIN_BRANCH_LENGTH + random.m_188503_(MAX_BRANCH_LENGTH);

			if (hasBranchTooCloseOnSameSide(level, trunkPos, direction))
				continue;

			if (!canPlaceBranchLine(level, trunkPos, direction, length))
				continue;

			// The branch reuses the trunk's block. Where that block has the f_55923_ property, it
			// is turned to the direction's axis, for example X for east or west.
			BlockState branchState = trunkState;
			if (branchState.m_61138_(RotatedPillarBlock.f_55923_))
				branchState = branchState.m_61124_(RotatedPillarBlock.f_55923_, direction.m_122434_());

			for (int i = 1; i <= length; i++) {
				BlockPos branchPos = trunkPos.m_5484_(direction, i);
				level.m_7731_(branchPos, branchState, 2);
			}

			if (!makeStub) {
				BlockPos tipPos = trunkPos.m_5484_(direction, length);
				placeLeafTip(level, tipPos, direction, leafState);
			}

			// Returns after the first direction that fits, so each log gets at most one branch.
			return;
		}
	}

	/**
	 * Every position from 1 to length must pass m_46749_ and m_46859_. A single failure rejects
	 * the whole line, so no partial branch is placed.
	 */
	private static boolean canPlaceBranchLine(ServerLevel level, BlockPos trunkPos, Direction direction, int length) {
		for (int i = 1; i <= length; i++) {
			BlockPos branchPos = trunkPos.m_5484_(direction, i);

			if (!level.m_46749_(branchPos))
				return false;
			if (!level.m_46859_(branchPos))
				return false;
		}

		return true;
	}

	private static void placeLeafTip(ServerLevel level, BlockPos tipPos, Direction branchDirection, BlockState leafState) {
		BlockState placedLeafState = leafState;

		// Where the copied state has them, f_54419_ is set to true and f_54418_ to 1 before any
		// leaf is placed.
		if (placedLeafState.m_61138_(LeavesBlock.f_54419_))
			placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54419_, true);

		if (placedLeafState.m_61138_(LeavesBlock.f_54418_))
			placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54418_, 1);

		Direction left = branchDirection.m_122428_();
		Direction right = branchDirection.m_122427_();

		// Leaves go around the position one past the tip. For a branch of length 2 running east
		// from trunk x, the tip log is at x+2, the cluster centre at x+3 and the outermost leaf at
		// x+4.
		BlockPos center = tipPos.m_121945_(branchDirection);

		tryPlaceLeaf(level, center, placedLeafState);
		tryPlaceLeaf(level, center.m_7494_(), placedLeafState);
		tryPlaceLeaf(level, center.m_7495_(), placedLeafState);
		tryPlaceLeaf(level, center.m_121945_(left), placedLeafState);
		tryPlaceLeaf(level, center.m_121945_(right), placedLeafState);
		tryPlaceLeaf(level, center.m_121945_(branchDirection), placedLeafState);
	}

	/**
	 * A position that fails either check is left as it is, so the cluster can come out partial.
	 */
	private static void tryPlaceLeaf(ServerLevel level, BlockPos pos, BlockState leafState) {
		if (!level.m_46749_(pos))
			return;
		if (!level.m_46859_(pos))
			return;

		level.m_7731_(pos, leafState, 2);
	}

	/**
	 * Scans the full cube of side 2 * radius + 1 (343 positions for radius 3) and returns on the
	 * first f_13035_ block. Positions failing m_46749_ are skipped.
	 */
	private static boolean hasNearbyLeaves(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int x = -radius; x <= radius; x++) {
			for (int y = -radius; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					pos.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);

					if (!level.m_46749_(pos))
						continue;
					if (level.m_8055_(pos).m_204336_(BlockTags.f_13035_))
						return true;
				}
			}
		}

		return false;
	}

	private static boolean isConnectedToLeaves(ServerLevel level, BlockPos start) {
		return findConnectedLeafState(level, start) != null;
	}

	/**
	 * Breadth-first search over the six neighbors of each position, stepping only through f_13106_
	 * blocks and returning the state of the first f_13035_ block seen. Once the visited set holds
	 * MAX_LOG_CONNECTION_SEARCH positions, no more logs are queued, but neighbors of positions
	 * already queued are still tested for leaves. Returns null when none are reached.
	 */
	private static BlockState findConnectedLeafState(ServerLevel level, BlockPos start) {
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
					return neighborState;

				if (!neighborState.m_204336_(BlockTags.f_13106_))
					continue;
				if (checked.size() >= MAX_LOG_CONNECTION_SEARCH)
					continue;
				if (!checked.add(neighbor))
					continue;

				open.add(neighbor);
			}
		}

		return null;
	}

	/**
	 * True when the block one above or one below the trunk, shifted one step in direction, is in
	 * tag f_13106_ with its axis along that direction. This keeps branches on one side from
	 * stacking in adjacent layers.
	 */
	private static boolean hasBranchTooCloseOnSameSide(ServerLevel level, BlockPos trunkPos, Direction direction) {
		for (int y = -1; y <= 1; y++) {
			if (y == 0)
				continue;

			BlockPos checkPos = trunkPos.m_7918_(0, y, 0).m_121945_(direction);
			BlockState checkState = level.m_8055_(checkPos);

			if (checkState.m_204336_(BlockTags.f_13106_)
					&& checkState.m_61138_(RotatedPillarBlock.f_55923_)
					&& checkState.m_61143_(RotatedPillarBlock.f_55923_) == direction.m_122434_())
				return true;
		}

		return false;
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * Queue entry holding the level, the chunk position and the m_46467_ value from which the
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
