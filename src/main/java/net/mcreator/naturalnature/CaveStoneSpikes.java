/*
 * Queues each newly generated server chunk once, keyed by level and chunk coordinates, and
 * decorates it on a later end-of-tick pass. The decoration scans every column for any of five
 * listed blocks that has an open position below and hangs a short column of one wall block under
 * some of them. onChunkLoad fills PENDING_CHUNKS and QUEUED_OR_DONE, onServerTick drains the
 * queue, and onServerStopped empties both. A random source seeded from level.m_7328_() and the
 * chunk coordinates drives all rolls, so results depend only on those inputs and the blocks
 * present.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CaveStoneSpikes {
	// Main chance controls (0.0 = none, 1.0 = guaranteed)
	private static final double STONE_SPIKE_CHANCE = 0.10; // chance per stone ceiling block

	// How often and how long the spike can be (1-3 blocks max)
	private static final double EXTRA_LENGTH_CHANCE = 0.35; // chance to continue adding length
	/**
	 * placeStoneSpike starts at MIN_LENGTH and makes one more roll per step below MAX_LENGTH, so
	 * with 1 and 3 it makes at most two extra rolls.
	 */
	private static final int MIN_LENGTH = 1;
	private static final int MAX_LENGTH = 3;

	/**
	 * Added to the level's m_46467_() value when a chunk is queued; the chunk is decorated on the
	 * first end-of-tick pass where that value has been reached.
	 */
	private static final int DECORATION_DELAY_TICKS = 95;
	/**
	 * Counts only chunks actually decorated; entries that are merely put back do not use up this
	 * limit.
	 */
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * FIFO of waiting chunks; entries not yet due go back to the tail, so waiting entries cycle
	 * rather than being kept in due order.
	 */
	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Keys are removed only when the server stops, so a chunk is queued at most once while the
	 * server runs.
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
		// Chunks read back from storage are skipped, so only freshly generated chunks are
		// decorated.
		if (!event.isNewChunk())
			return;
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		if (!(event.getChunk()instanceof LevelChunk chunk))
			return;

		// Key joins m_46472_().m_135782_() with the chunk x and z, e.g. "...:3,-2", so equal
		// coordinates in different levels stay distinct.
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
		// Snapshot of the queue size lets each entry present at the start be polled at most once
		// per tick; without it, re-added entries would be polled again and the loop would never
		// end while nothing is due.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// When m_7232_ is false for the chunk, the entry goes back with a due value 20 ahead,
			// and its key stays in QUEUED_OR_DONE so a later load cannot queue it twice.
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

		// Each coordinate is multiplied by a fixed constant and XORed into m_7328_(); a coordinate
		// of 0 adds nothing, so chunk 0,0 uses m_7328_() unchanged.
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 83927491837L) ^ ((long) chunkPos.f_45579_ * 47291837491L);
		RandomSource random = RandomSource.m_216335_(seed);

		BlockPos.MutableBlockPos ceilingPos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		// Shifting by 4 multiplies by 16, giving the chunk's lowest block x and z, e.g. chunk x -2
		// gives -32.
		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// Leaves out the lowest layer and the top two layers of the m_141937_ to m_151558_
				// span.
				for (int y = minY + 1; y < maxY - 1; y++) {
					ceilingPos.m_122178_(chunkX + x, y, chunkZ + z);

					if (!isStoneCeiling(level, ceilingPos))
						continue;
					// The roll is made only after a block matches, so the 0.10 chance applies per
					// qualifying block, and each roll moves the shared random, making later
					// placements depend on scan order.
					if (random.m_188500_() > STONE_SPIKE_CHANCE)
						continue;

					BlockPos firstSpikePos = ceilingPos.m_7495_();
					placeStoneSpike(level, firstSpikePos, random);
				}
			}
		}
	}

	private static boolean isStoneCeiling(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);

		if (!(state.m_60713_(Blocks.f_50069_)
				|| state.m_60713_(Blocks.f_152550_)
				|| state.m_60713_(Blocks.f_50334_)
				|| state.m_60713_(Blocks.f_50228_)
				|| state.m_60713_(Blocks.f_50122_))) {
			return false;
		}

		return level.m_46859_(pos.m_7495_());
	}

	private static void placeStoneSpike(ServerLevel level, BlockPos startPos, RandomSource random) {
		int length = MIN_LENGTH;

		// The first failed roll stops extending: length 1 with chance 0.65, 2 with 0.35 * 0.65 ≈
		// 0.23, 3 with 0.35 * 0.35 ≈ 0.12.
		for (int i = MIN_LENGTH; i < MAX_LENGTH; i++) {
			if (random.m_188500_() < EXTRA_LENGTH_CHANCE)
				length++;
			else
				break;
		}

		BlockState wallState = Blocks.f_50274_.m_49966_();

		// The first position that fails a check ends the spike, so it never has gaps but may be
		// shorter than length.
		for (int i = 0; i < length; i++) {
			BlockPos wallPos = startPos.m_6625_(i);

			if (!level.m_46749_(wallPos))
				break;
			if (!level.m_46859_(wallPos))
				break;
			if (!wallState.m_60710_(level, wallPos))
				break;

			level.m_7731_(wallPos, wallState, 2);
		}
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		return level.m_46472_().m_135782_().toString() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * Entry holding the level, the chunk, and the m_46467_() value from which decoration may run.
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
