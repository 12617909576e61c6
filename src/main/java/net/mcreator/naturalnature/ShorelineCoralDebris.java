/*
 * Queues chunks once each, for loads the event reports as new, in server levels, then on a later
 * server tick places randomly chosen blocks on top of qualifying positions in each one.
 * onChunkLoad records a key in QUEUED_OR_DONE and adds a PendingChunk with a due time to
 * PENDING_CHUNKS. At the end of each server tick, onServerTick cycles that queue: it sends back to
 * the tail entries that are not yet due or whose chunk is not loaded, and passes up to four due
 * chunks to decorateChunk. decorateChunk scans every column with a random seeded from the chunk,
 * and positions that pass canPlaceCoralOnSand and the random chance go to placeRandomDeadCoral.
 * Both static collections are shared by all levels and are emptied by onServerStopped.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ShorelineCoralDebris {

	/**
	 * A qualifying position is skipped only when the draw from random.m_188500_() is greater than
	 * 0.05.
	 */
	private static final double CORAL_CHANCE_PER_SAND = 0.05;
	/**
	 * A radius of 10 makes hasWaterNearby check up to 21 × 3 × 21 = 1323 positions for each
	 * candidate.
	 */
	private static final int WATER_SEARCH_RADIUS = 10;
	/**
	 * Added to level.m_46467_() when a chunk is enqueued, giving PendingChunk.decorateAt.
	 */
	private static final int DECORATION_DELAY_TICKS = 115;
	/**
	 * Only chunks that are actually decorated count toward this cap. Entries that are requeued
	 * because they are not due do not use it up.
	 */
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Holds makeKey strings, so a chunk's coordinates are tracked per level.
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
		if (!event.isNewChunk()) return;
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getChunk() instanceof LevelChunk chunk)) return;

		String key = makeKey(level, chunk.m_7697_());
		if (QUEUED_OR_DONE.contains(key)) return;

		// The key is recorded before decoration and removed only when the server stops. A chunk is
		// queued at most once per server run, even if it loads again while pending.
		QUEUED_OR_DONE.add(key);
		// The position is stored rather than the chunk object, and onServerTick fetches the chunk
		// again once the entry is due.
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Without this filter the body would also run for the other phase, doing the work twice
		// per tick.
		if (event.phase != TickEvent.Phase.END) return;

		int processed = 0;
		int checked = 0;
		// Entries that are not due are requeued at the tail. If the loop did not stop after
		// polling each original entry once, a queue holding only waiting entries would never empty
		// and the loop would spin forever.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunk not loaded right now: retry a second later
			if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
				// The key stays in QUEUED_OR_DONE, so this retry is the only way the chunk gets
				// decorated. It stays pending until it is loaded at a due check.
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
		// Deterministic per-chunk random derived from the world seed
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 91726354819L) ^ ((long) chunkPos.f_45579_ * 37281946517L);
		RandomSource random = RandomSource.m_216335_(seed);

		BlockPos.MutableBlockPos sandPos = new BlockPos.MutableBlockPos();
		int minY = level.m_141937_();
		int maxY = level.m_151558_();
		// Shifting left by 4 multiplies by 16: chunk x = 3 starts at block x = 48, and chunk x =
		// -1 starts at -16.
		int startX = chunkPos.f_45578_ << 4;
		int startZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// y stops at maxY - 2, so the position from sandPos.m_7494_() that receives the
				// block stays below maxY.
				for (int y = minY; y < maxY - 1; y++) {
					sandPos.m_122178_(startX + x, y, startZ + z);
					if (!canPlaceCoralOnSand(level, sandPos)) continue;
					// A draw is taken only for positions that pass canPlaceCoralOnSand, so the
					// random sequence depends on the blocks in the chunk and not just on the seed.
					if (random.m_188500_() > CORAL_CHANCE_PER_SAND) continue;
					// placeRandomDeadCoral takes another draw from the same random, which shifts
					// every later roll in this chunk.
					placeRandomDeadCoral(level, sandPos.m_7494_(), random);
				}
			}
		}
	}

	private static boolean canPlaceCoralOnSand(ServerLevel level, BlockPos sandPos) {
		// Both positions must pass m_46749_ before their states are read.
		if (!level.m_46749_(sandPos) || !level.m_46749_(sandPos.m_7494_())) return false;
		if (!level.m_8055_(sandPos).m_60713_(Blocks.f_49992_)) return false;

		BlockState aboveState = level.m_8055_(sandPos.m_7494_());
		if (!aboveState.m_60795_() && !aboveState.m_247087_()) return false;

		// The box scan is the costliest test, so it runs only after the cheaper block checks pass.
		return hasWaterNearby(level, sandPos, WATER_SEARCH_RADIUS);
	}

	/**
	 * Scans a box that is 2 × radius + 1 wide in x and z and only three layers tall (dy -1 to 1).
	 * It returns true at the first position whose fluid state is not m_76178_(). Positions failing
	 * m_46749_ are skipped, so they never count as water.
	 */
	private static boolean hasWaterNearby(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
					if (!level.m_46749_(pos)) continue;
					if (!level.m_8055_(pos).m_60819_().m_76178_()) return true;
				}
			}
		}
		return false;
	}

	private static void placeRandomDeadCoral(ServerLevel level, BlockPos placePos, RandomSource random) {
		Block coralBlock;
		// m_188503_(10) selects one of ten cases, 0 to 9, each naming one block, with default
		// covering 9.
		switch (random.m_188503_(10)) {
		case 0 -> coralBlock = Blocks.f_50589_;
		case 1 -> coralBlock = Blocks.f_50590_;
		case 2 -> coralBlock = Blocks.f_50591_;
		case 3 -> coralBlock = Blocks.f_50592_;
		case 4 -> coralBlock = Blocks.f_50593_;
		case 5 -> coralBlock = Blocks.f_50547_;
		case 6 -> coralBlock = Blocks.f_50548_;
		case 7 -> coralBlock = Blocks.f_50549_;
		case 8 -> coralBlock = Blocks.f_50550_;
		default -> coralBlock = Blocks.f_50551_;
		}

		BlockState coralState = coralBlock.m_49966_();
		if (coralState.m_61138_(BlockStateProperties.f_61362_)) {
			coralState = coralState.m_61124_(BlockStateProperties.f_61362_, false);
		}
		// If m_60710_ rejects the state, nothing is placed, but the draw for the block choice has
		// already been used.
		if (coralState.m_60710_(level, placePos)) {
			level.m_7731_(placePos, coralState, 2);
		}
	}

	/**
	 * Produces "<m_135782_() of m_46472_()>:x,z". For example, chunk (3, -2) ends in ":3,-2".
	 */
	private static String makeKey(ServerLevel level, ChunkPos pos) {
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * Immutable. A retry in onServerTick creates a new instance with a later decorateAt instead of
	 * changing this one.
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
