/*
 * Uses the same one-time queue as the other chunk decorators: onChunkLoad keys and enqueues new
 * server chunks with an 85-tick delay, and onServerTick decorates up to four due, loaded chunks
 * per tick. decorateChunk visits every block position in the chunk from minY to maxY - 1. Where
 * touchesWater finds a fluid in any of the six neighbours, it swaps four Blocks types for
 * Blocks.f_220864_ and Blocks.f_49992_ for Blocks.f_50129_. No randomness is involved, so the
 * result depends only on the blocks present.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
public class ShorelineSediment {

	/**
	 * Added to level.m_46467_() to form the first decorateAt.
	 */
	private static final int DECORATION_DELAY_TICKS = 85;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * The keys come from makeKey. A key is never removed until the server stops, so each chunk is
	 * queued at most once per run.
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

		QUEUED_OR_DONE.add(key);
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;

		int processed = 0;
		int checked = 0;
		// Caps polling at the starting queue size, because entries that are not due go back to the
		// tail and would otherwise be polled forever.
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
				// Requeues the entry with a due time 20 past now. Its key stays recorded, so it is
				// not queued a second time.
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
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int minY = level.m_141937_();
		int maxY = level.m_151558_();
		int startX = chunkPos.f_45578_ << 4;
		int startZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// Unlike the other decorators, this scan reaches maxY - 1 because only the
				// position itself is changed.
				for (int y = minY; y < maxY; y++) {
					pos.m_122178_(startX + x, y, startZ + z);
					BlockState state = level.m_8055_(pos);
					// The neighbour check runs before the block test, so it costs six lookups at
					// every position in the chunk.
					if (!touchesWater(level, pos)) continue;

					// Four block types share one replacement. Any other type besides
					// Blocks.f_49992_ is left as it is.
					if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_152549_)) {
						level.m_7731_(pos, Blocks.f_220864_.m_49966_(), 2);
					} else if (state.m_60713_(Blocks.f_49992_)) {
						level.m_7731_(pos, Blocks.f_50129_.m_49966_(), 2);
					}
				}
			}
		}
	}

	private static boolean touchesWater(ServerLevel level, BlockPos pos) {
		// Direction.values() covers all six faces, including up and down, so a fluid directly
		// above or below also counts.
		for (Direction direction : Direction.values()) {
			if (isWater(level, pos.m_121945_(direction))) return true;
		}
		return false;
	}

	private static boolean isWater(ServerLevel level, BlockPos pos) {
		// Positions that fail m_46749_ count as dry, so they never trigger a replacement.
		if (!level.m_46749_(pos)) return false;
		return !level.m_8055_(pos).m_60819_().m_76178_();
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// Keys join the level from m_46472_() with the chunk coordinates, for example ":5,-1" for
		// chunk (5, -1).
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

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
