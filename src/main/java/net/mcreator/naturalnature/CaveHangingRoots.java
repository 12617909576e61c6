/*
 * Hangs short downward strands of Blocks.f_152588_ below ceiling blocks in newly generated chunks.
 * It uses the same delayed queue as BuriedLeaves: onChunkLoad queues each new server chunk once
 * with a due time 90 ticks past m_46467_, and onServerTick decorates up to four due, loaded chunks
 * per tick. decorateChunk keeps positions that isRootyCeilingBlock accepts and that have m_46859_
 * space below, then passes about 22% of them to placeRootStrand. onServerStopped clears the shared
 * queue and key set.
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
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CaveHangingRoots {

	/**
	 * A draw above 0.22 skips the spot, so about 22 in 100 qualifying ceilings get a strand.
	 */
	private static final double HANGING_ROOT_CHANCE = 0.22D;
	/**
	 * Each step past the first block succeeds with this chance. Length 1 has probability 0.65,
	 * length 2 has 0.35 × 0.65 = 0.2275, and length 3 has 0.35 × 0.35 = 0.1225.
	 */
	private static final double EXTRA_LENGTH_CHANCE = 0.35D;

	private static final int MIN_LENGTH = 1;
	private static final int MAX_LENGTH = 3;

	private static final int DECORATION_DELAY_TICKS = 90;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Cleared only when the server stops, so each chunk key is queued at most once per server run.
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
		if (!event.isNewChunk())
			return;

		if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
			String key = makeKey(level, chunk.m_7697_());

			if (QUEUED_OR_DONE.contains(key))
				return;

			QUEUED_OR_DONE.add(key);
			// Stores the due time, so an m_46467_ value of 2000 gives 2090.
			PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		int processed = 0;
		int checked = 0;
		// Snapshot of the queue size, so entries re-added in this loop are not visited again in
		// the same tick.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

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
				^ ((long) chunkPos.f_45578_ * 61493728191L)
				^ ((long) chunkPos.f_45579_ * 28471938473L);

		// For chunk (0,0) both products are 0 and the seed equals m_7328_.
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos ceilingPos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// y stops at maxY-2 and starts at minY+1, so the position below each ceiling is
				// inside the height range.
				for (int y = minY + 1; y < maxY - 1; y++) {
					ceilingPos.m_122178_(chunkX + x, y, chunkZ + z);

					if (!isRootyCeilingBlock(level, ceilingPos))
						continue;

					BlockPos belowPos = ceilingPos.m_7495_();

					// isRootyCeilingBlock already required m_60795_ below. This adds the m_46859_
					// check on the same position.
					if (!level.m_46859_(belowPos))
						continue;

					// The draw is taken only after both checks pass, so the sequence depends on
					// the blocks present as well as on the seed.
					if (random.m_188500_() > HANGING_ROOT_CHANCE)
						continue;

					placeRootStrand(level, belowPos, random);
				}
			}
		}
	}

	/**
	 * Accepts the five listed blocks or any block in tag f_144274_, and only when the state below
	 * passes m_60795_.
	 */
	private static boolean isRootyCeilingBlock(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);

		if (!(state.m_60713_(Blocks.f_50493_)
				|| state.m_60713_(Blocks.f_50440_)
				|| state.m_60713_(Blocks.f_50546_)
				|| state.m_60713_(Blocks.f_152549_)
				|| state.m_60713_(Blocks.f_220864_)
				|| state.m_204336_(BlockTags.f_144274_))) {
			return false;
		}

		BlockState belowState = level.m_8055_(pos.m_7495_());

		return belowState.m_60795_();
	}

	private static void placeRootStrand(ServerLevel level, BlockPos startPos, RandomSource random) {
		int length = MIN_LENGTH;

		// Starting from 1, this tries at most MAX_LENGTH - 1 = 2 extensions and stops at the first
		// failed draw, so the length stays within 1..3.
		for (int i = 1; i < MAX_LENGTH; i++) {
			if (random.m_188500_() < EXTRA_LENGTH_CHANCE) {
				length++;
			} else {
				break;
			}
		}

		// Step i uses startPos.m_6625_(i), and i=0 is startPos itself. The first position that
		// fails m_46749_, m_46859_ or m_60710_ ends the strand, so a strand never has gaps.
		for (int i = 0; i < length; i++) {
			BlockPos rootPos = startPos.m_6625_(i);

			if (!level.m_46749_(rootPos) || !level.m_46859_(rootPos))
				break;

			BlockState rootState = Blocks.f_152588_.m_49966_()
					.m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN);

			if (!rootState.m_60710_(level, rootPos))
				break;

			level.m_7731_(rootPos, rootState, 2);
		}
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
