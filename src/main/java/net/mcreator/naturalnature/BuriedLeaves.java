/*
 * Lays a block state taken from nearby trees into the ground around trunk bases in newly generated
 * chunks. onChunkLoad queues each new server chunk once, keyed by makeKey, with a due time
 * DECORATION_DELAY_TICKS past m_46467_, and onServerTick passes due, loaded chunks to
 * decorateChunk. decorateChunk scans every block for a trunk base with isTreeBase, takes the state
 * of an f_13035_ block reached through connected f_13106_ blocks with findConnectedLeafState, and
 * placeLeafLitter writes that state into ground blocks around the trunk. The queue and key set are
 * static and shared by all levels, and onServerStopped empties both.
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
public class BuriedLeaves {

	private static final double LEAF_PATCH_CHANCE_PER_TREE = 1.0D;
	/**
	 * placeLeafLitter draws the patch count per tree from 10 to 15 inclusive. A draw can land on
	 * the trunk column or repeat an offset, so fewer blocks may change than the count.
	 */
	private static final int MIN_PATCHES_PER_TREE = 10;
	private static final int MAX_PATCHES_PER_TREE = 15;
	/**
	 * Offsets run from -2 to 2 on x and z, which is a 5x5 square around the trunk without its
	 * centre.
	 */
	private static final int PATCH_RADIUS = 2;

	/**
	 * Caps how many positions findConnectedLeafState records, which bounds the search through
	 * large connected structures.
	 */
	private static final int MAX_LOG_CONNECTION_SEARCH = 16;
	private static final int DECORATION_DELAY_TICKS = 55;
	/**
	 * Upper bound on decorateChunk calls in one onServerTick. Due chunks beyond this wait for a
	 * later tick.
	 */
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * FIFO of chunks waiting to be decorated. Entries that are not yet due, or whose chunk is not
	 * loaded, go back to the tail.
	 */
	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Keys are added before queueing and removed only when the server stops, so a chunk is queued
	 * at most once while the server runs. The set lives only in memory.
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
		// Only freshly generated chunks qualify, so chunks loaded from disk are never queued.
		if (!event.isNewChunk())
			return;

		if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
			String key = makeKey(level, chunk.m_7697_());

			if (QUEUED_OR_DONE.contains(key))
				return;

			QUEUED_OR_DONE.add(key);
			// The due time is m_46467_ plus 55, so a value of 1000 gives 1055. Only the position
			// is stored, and the chunk is fetched again when it is due.
			PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		int processed = 0;
		int checked = 0;
		// Snapshot of the queue size. Entries re-added during the loop land behind it, so each
		// entry is looked at no more than once per tick. Example: with 10 queued, the first 2 not
		// due and the rest due, 2 are re-added, 4 are decorated, and the loop stops with 6 left.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

			// Not due yet, so the entry rotates to the tail unchanged.
			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunk not loaded yet: try again a second later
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

		// Deterministic per chunk, derived from the world seed
		long seed = level.m_7328_()
				^ ((long) chunkPos.f_45578_ * 44873492817L)
				^ ((long) chunkPos.f_45579_ * 99384756123L);

		// For chunk (0,0) both products are 0, so the seed is m_7328_ itself. Draws are taken only
		// at positions that pass the checks, so the results depend on the blocks present as well
		// as on the seed.
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		// Converts chunk coordinates to block coordinates: chunk 3 gives 48 (columns 48..63) and
		// chunk -2 gives -32.
		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// y runs from minY+1 to maxY-2, so the positions directly below and above stay
				// inside the height range.
				for (int y = minY + 1; y < maxY - 1; y++) {
					pos.m_122178_(chunkX + x, y, chunkZ + z);

					BlockState state = level.m_8055_(pos);

					if (!isTreeBase(level, pos, state))
						continue;

					if (random.m_188500_() > LEAF_PATCH_CHANCE_PER_TREE)
						continue;

					BlockState leafState = findConnectedLeafState(level, pos);

					if (leafState == null)
						continue;

					// Passes the trunk base. placeLeafLitter works one layer below it.
					placeLeafLitter(level, pos.m_7949_(), leafState, random);
				}
			}
		}
	}

	/**
	 * Accepts the lowest block of an upright f_13106_ column that has an f_13106_ or f_13035_
	 * block directly above and an f_13035_ block reachable through connected f_13106_ blocks. The
	 * cheap block checks run before the search.
	 */
	private static boolean isTreeBase(ServerLevel level, BlockPos pos, BlockState state) {
		if (!state.m_204336_(BlockTags.f_13106_))
			return false;

		// States that have the axis property must be on Y. States without the property pass this
		// test.
		if (state.m_61138_(RotatedPillarBlock.f_55923_)
				&& state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y) {
			return false;
		}

		BlockPos below = pos.m_7495_();

		// Only the bottom of a stack counts, so a trunk yields one base rather than one per block.
		if (level.m_8055_(below).m_204336_(BlockTags.f_13106_))
			return false;

		BlockPos above = pos.m_7494_();

		boolean hasLogOrLeavesAbove = level.m_8055_(above).m_204336_(BlockTags.f_13106_)
				|| level.m_8055_(above).m_204336_(BlockTags.f_13035_);

		if (!hasLogOrLeavesAbove)
			return false;

		return findConnectedLeafState(level, pos) != null;
	}

	private static void placeLeafLitter(ServerLevel level, BlockPos basePos, BlockState leafState, RandomSource random) {
		// The bound passed is 6, one more than the spread, so the count ranges from 10 to 15.
		int patches = MIN_PATCHES_PER_TREE + random.m_188503_(MAX_PATCHES_PER_TREE - MIN_PATCHES_PER_TREE + 1);

		BlockState placedLeafState = leafState;

		// Each property is set only when the copied state has it. Other states are placed with the
		// rest of their properties as found on the tree.
		if (placedLeafState.m_61138_(LeavesBlock.f_54419_)) {
			placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54419_, true);
		}

		if (placedLeafState.m_61138_(LeavesBlock.f_54418_)) {
			placedLeafState = placedLeafState.m_61124_(LeavesBlock.f_54418_, 1);
		}

		for (int i = 0; i < patches; i++) {
			// A bound of 5 minus 2 gives offsets from -2 to 2 on each axis.
			int dx = random.m_188503_(PATCH_RADIUS * 2 + 1) - PATCH_RADIUS;
			int dz = random.m_188503_(PATCH_RADIUS * 2 + 1) - PATCH_RADIUS;

			// The centre is the trunk's own column and is skipped, but its draws are still spent.
			if (dx == 0 && dz == 0)
				continue;

			// One layer below the trunk base. Example: base (48,70,-30) with dx=2 and dz=-1 gives
			// (50,69,-31).
			BlockPos leafPos = basePos.m_7918_(dx, -1, dz);

			if (canPlaceBuriedLeaf(level, leafPos)) {
				level.m_7731_(leafPos, placedLeafState, 2);
				// m_46961_ is called with false on the block above, the same spot that
				// canPlaceBuriedLeaf required to pass m_60795_ or m_247087_.
				level.m_46961_(leafPos.m_7494_(), false);
			}
		}
	}

	/**
	 * Offsets can reach two blocks past the chunk edge, so both positions must pass m_46749_. The
	 * target must also be in tag f_144274_, and the block above must pass m_60795_ or m_247087_.
	 */
	private static boolean canPlaceBuriedLeaf(ServerLevel level, BlockPos leafPos) {
		if (!level.m_46749_(leafPos) || !level.m_46749_(leafPos.m_7494_()))
			return false;

		BlockState currentState = level.m_8055_(leafPos);
		BlockState aboveState = level.m_8055_(leafPos.m_7494_());

		if (!currentState.m_204336_(BlockTags.f_144274_))
			return false;

		if (!(aboveState.m_60795_() || aboveState.m_247087_()))
			return false;

		return true;
	}

	// Walks through connected logs (limited search) until a leaf block is found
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

				BlockState state = level.m_8055_(neighbor);

				if (state.m_204336_(BlockTags.f_13035_))
					return state;

				// Once 16 positions are recorded, nothing more is queued. Positions already queued
				// are still expanded, so an f_13035_ block next to them can still be found.
				if (state.m_204336_(BlockTags.f_13106_) && checked.size() < MAX_LOG_CONNECTION_SEARCH) {
					if (checked.add(neighbor)) {
						open.add(neighbor);
					}
				}
			}
		}

		return null;
	}

	/**
	 * For chunk (3,-2) the key is the string from m_46472_().m_135782_() followed by ":3,-2". The
	 * level part keeps equal coordinates in different levels apart.
	 */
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
